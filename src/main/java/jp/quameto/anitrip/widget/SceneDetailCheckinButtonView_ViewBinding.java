/*
 * Fills the six views of the check-in button view by required lookups and clears them on unbind.
 * It is called through ButterKnife.bind from the view's constructor, with the view acting as both
 * target and source.
 */
package jp.quameto.anitrip.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class SceneDetailCheckinButtonView_ViewBinding implements Unbinder {
  private SceneDetailCheckinButtonView target;

  @UiThread
  public SceneDetailCheckinButtonView_ViewBinding(SceneDetailCheckinButtonView target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, so a
    // successful bind means all six fields are non-null.
    target.mCheckInButton = Utils.findRequiredViewAsType(source, R.id.checkInButton, "field 'mCheckInButton'", Button.class);
    target.mCheckInPhotoButton = Utils.findRequiredViewAsType(source, R.id.checkInPhotoButton, "field 'mCheckInPhotoButton'", Button.class);
    target.mCheckInQRButton = Utils.findRequiredViewAsType(source, R.id.checkinQRButton, "field 'mCheckInQRButton'", Button.class);
    target.mGpsSpotTypeIcon = Utils.findRequiredViewAsType(source, R.id.gpsSpotTypeIcon, "field 'mGpsSpotTypeIcon'", ImageView.class);
    target.mQrSpotTypeIcon = Utils.findRequiredViewAsType(source, R.id.qrSpotTypeIcon, "field 'mQrSpotTypeIcon'", ImageView.class);
    target.mCheckinAllowGps = Utils.findRequiredViewAsType(source, R.id.checkinAllowGpsTextView, "field 'mCheckinAllowGps'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SceneDetailCheckinButtonView target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the view holding no references to the bound children.
    target.mCheckInButton = null;
    target.mCheckInPhotoButton = null;
    target.mCheckInQRButton = null;
    target.mGpsSpotTypeIcon = null;
    target.mQrSpotTypeIcon = null;
    target.mCheckinAllowGps = null;
  }
}
