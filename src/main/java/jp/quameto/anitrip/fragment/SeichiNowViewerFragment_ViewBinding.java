/*
 * Extends the base viewer binding with twelve optional views: three text views, five image views,
 * two linear layouts and two map views. The superclass constructor binds its fields first. unbind
 * nulls these twelve and then calls the superclass unbind, so the base fields are released last.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.VerticalScaledImageView;

public final class SeichiNowViewerFragment_ViewBinding extends ViewerBaseFragment_ViewBinding {
  private SeichiNowViewerFragment fragment;

  @UiThread
  public SeichiNowViewerFragment_ViewBinding(SeichiNowViewerFragment fragment, View source) {
    super(fragment, source);
    this.fragment = fragment;

    // Every lookup here is optional. When the inflated layout has no view with an id, that field
    // is set to null instead of throwing, so the fragment must null-check any of them before use.
    fragment.mHeaderImage = Utils.findOptionalViewAsType(source, R.id.headerImageView, "field 'mHeaderImage'", VerticalScaledImageView.class);
    fragment.mSpotNameText = Utils.findOptionalViewAsType(source, R.id.spotNameTextView, "field 'mSpotNameText'", TextView.class);
    fragment.mSpotDescriptionText = Utils.findOptionalViewAsType(source, R.id.spotDescriptionTextView, "field 'mSpotDescriptionText'", TextView.class);
    fragment.mAddressLayout = Utils.findOptionalViewAsType(source, R.id.addressLayout, "field 'mAddressLayout'", LinearLayout.class);
    fragment.mAddressText = Utils.findOptionalViewAsType(source, R.id.addressTextView, "field 'mAddressText'", TextView.class);
    fragment.mCheckInAndImageLayout = Utils.findOptionalViewAsType(source, R.id.checkInAndImageLayout, "field 'mCheckInAndImageLayout'", LinearLayout.class);
    fragment.mSpotImageView = Utils.findOptionalViewAsType(source, R.id.spotImageView, "field 'mSpotImageView'", VerticalScaledImageView.class);
    fragment.mMapView = Utils.findOptionalViewAsType(source, R.id.mapView, "field 'mMapView'", MapView.class);
    fragment.mSquareMapView = Utils.findOptionalViewAsType(source, R.id.squareMapView, "field 'mSquareMapView'", MapView.class);
    fragment.mNoGPSView = Utils.findOptionalViewAsType(source, R.id.noGpsView, "field 'mNoGPSView'", ImageView.class);
    fragment.mSquareNoGPSView = Utils.findOptionalViewAsType(source, R.id.squareNoGpsView, "field 'mSquareNoGPSView'", ImageView.class);
    fragment.mUserIconImageView = Utils.findOptionalViewAsType(source, R.id.userIconImageView, "field 'mUserIconImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SeichiNowViewerFragment fragment = this.fragment;
    // The first unbind nulls this.fragment, so a second call fails here before the superclass
    // unbind could run again.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mHeaderImage = null;
    fragment.mSpotNameText = null;
    fragment.mSpotDescriptionText = null;
    fragment.mAddressLayout = null;
    fragment.mAddressText = null;
    fragment.mCheckInAndImageLayout = null;
    fragment.mSpotImageView = null;
    fragment.mMapView = null;
    fragment.mSquareMapView = null;
    fragment.mNoGPSView = null;
    fragment.mSquareNoGPSView = null;
    fragment.mUserIconImageView = null;

    // Called last so the base binding clears its fields after this subclass's fields, the reverse
    // of the constructor's order.
    super.unbind();
  }
}
