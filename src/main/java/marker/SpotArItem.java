/*
 * Preset AR item of type SpotAr, whose default constructor uses the spot button drawables.
 */
package marker;

import jp.quameto.anitrip.R;

public class SpotArItem extends PresetArItem
{
  public SpotArItem() {
    this(R.drawable.btn_ar_spot,
         R.drawable.btn_ar_spot_on);
  }

  public SpotArItem(int iconId, int iconOnId) {
    super(ArType.SpotAr, iconId, iconOnId);
  }
}
