/*
 * Pairs a Google Maps marker with its current pin style, a fixed index and order, and a set of
 * bitmaps. The setters fill in the bitmaps, and pickIcon later chooses among four of them from a
 * style's size and checked-in flag.
 */
package marker;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public class MarkerItem
{
  /**
   * This bitmap is not among the four that pickIcon chooses from; it is read only through
   * getDefaultBitmap.
   */
  private Bitmap defaultBitmap;
  private Bitmap primaryBitmap;
  private Bitmap secondaryBitmap;
  private Bitmap primaryCheckedBitmap;
  private Bitmap secondaryCheckedBitmap;

  private com.google.android.gms.maps.model.Marker location;
  private PinStyle pinStyle;
  private final Integer index;
  private final Integer order;

  public MarkerItem(Integer index, Integer order, com.google.android.gms.maps.model.Marker location, PinStyle style) {
    this.index = index;
    this.order = order;
    this.location = location;
    this.pinStyle = style;
  }

  public com.google.android.gms.maps.model.Marker getLocation() {
    return location;
  }

  public PinStyle getPinStyle() {
    return pinStyle;
  }

  @Nullable
  public Bitmap pickIcon(PinStyle style) {
    if (0 == style.getSize()) {
      return style.isCheckedIn() ? primaryCheckedBitmap : primaryBitmap;
    }
    else {
      return style.isCheckedIn() ? secondaryCheckedBitmap : secondaryBitmap;
    }
  }

  public Integer getIndex() {
    return index;
  }

  public Bitmap getDefaultBitmap() {
    return defaultBitmap;
  }

  public void setPinStyle(PinStyle style) {
    pinStyle = style;
  }

  public void setPrimaryBitmap(Bitmap icon) {
    primaryBitmap = icon;
  }

  public void setPrimaryCheckedBitmap(Bitmap icon) {
    primaryCheckedBitmap = icon;
  }

  public void setSecondaryCheckedBitmap(Bitmap icon) {
    secondaryCheckedBitmap = icon;
  }

  public void setSecondaryBitmap(Bitmap icon) {
    secondaryBitmap = icon;
  }

  public void setDefaultBitmap(Bitmap icon) {
    defaultBitmap = icon;
  }
}
