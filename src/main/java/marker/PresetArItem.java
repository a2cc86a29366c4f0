/*
 * Serves as the base for preset AR items and reports timestamp 0 instead of null.
 */
package marker;

public class PresetArItem extends ArItem
{
  public PresetArItem(ArType type, int iconId, int iconOnId) {
    super(type, iconId, iconOnId);
  }

  @Override
  public Long getTimestamp() {
    return 0L;
  }

}
