/*
 * Preset AR item of type RecentlyUsedAr, whose default constructor supplies the history button's
 * normal and on drawables.
 */
package marker;

import jp.quameto.anitrip.R;

public class RecentlyUsedArItem extends PresetArItem
{
  public RecentlyUsedArItem() {
    this(R.drawable.btn_ar_history,
         R.drawable.btn_ar_history_on);
  }

  public RecentlyUsedArItem(int iconId, int iconOnId) {
    super(ArItem.ArType.RecentlyUsedAr, iconId, iconOnId);
  }
}
