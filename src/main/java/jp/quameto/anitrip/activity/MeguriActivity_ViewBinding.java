/*
 * Connects MeguriActivity's view fields and click handlers to a view hierarchy and later undoes
 * that. The constructor looks up each id in source. Required views must exist, while optional
 * lookups leave a field null when the id is absent from the layout. Each clicked view is also kept
 * in a private field so unbind can detach its listener. unbind clears the activity's fields first,
 * then the listeners, and it may run only once because it nulls target and throws on a second
 * call.
 */
package jp.quameto.anitrip.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class MeguriActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private MeguriActivity target;

  /**
   * The clicked views below are kept only so unbind can remove their listeners.
   */
  private View viewNearGpsSpots;

  private View viewNearQrSpots;

  private View viewCloseNearGpsSpots;

  private View viewCloseNearQrSpots;

  private View viewCurrentSpotImage;

  private View viewClose;

  @UiThread
  public MeguriActivity_ViewBinding(final MeguriActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing, so the layout must contain this view; the
    // string describes the binding in that error.
    view = Utils.findRequiredView(source, R.id.relativeLayoutNearGpsSpots, "method 'onClickNearGpsSpotCheckIn'");
    target.mRelativeLayoutNearGpsSpots = Utils.castView(view, R.id.relativeLayoutNearGpsSpots, "field 'mRelativeLayoutNearGpsSpots'", RelativeLayout.class);
    viewNearGpsSpots = view;
    // The debouncing listener ignores clicks that arrive before the main thread has finished
    // handling the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNearGpsSpotCheckIn(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.relativeLayoutNearQrSpots, "method 'onClickNearGpsSpotCheckIn'");
    target.mRelativeLayoutNearQrSpots = Utils.castView(view, R.id.relativeLayoutNearQrSpots, "field 'mRelativeLayoutNearQrSpots'", RelativeLayout.class);
    viewNearQrSpots = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNearGpsSpotCheckIn(v);
      }
    });
    // Optional lookups return null when the id is absent, so MeguriActivity must null-check these
    // fields before use.
    target.mNearGpsSpotsTextView = Utils.findOptionalViewAsType(source, R.id.textViewNearGpsSpots, "field 'mNearGpsSpotsTextView'", TextView.class);
    target.mNearQrSpotsTextView = Utils.findOptionalViewAsType(source, R.id.textViewNearQrSpots, "field 'mNearQrSpotsTextView'", TextView.class);
    target.mCurrentSpotLinearLayout = Utils.findOptionalViewAsType(source, R.id.currentSpotLinearLayout, "field 'mCurrentSpotLinearLayout'", LinearLayout.class);
    target.mSpotTitleTextView = Utils.findOptionalViewAsType(source, R.id.spotTitleTextView, "field 'mSpotTitleTextView'", TextView.class);
    target.mGpsSpotIcon = Utils.findOptionalViewAsType(source, R.id.gpsSpotIcon, "field 'mGpsSpotIcon'", ImageView.class);
    target.mQrSpotIcon = Utils.findOptionalViewAsType(source, R.id.qrSpotIcon, "field 'mQrSpotIcon'", ImageView.class);
    target.mTitleSpotIcon = Utils.findOptionalViewAsType(source, R.id.titleSpotIcon, "field 'mTitleSpotIcon'", ImageView.class);
    target.mCheckInToggleButton = Utils.findOptionalViewAsType(source, R.id.spotCheckedInToggleButton, "field 'mCheckInToggleButton'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.buttonCloseNearGpsSpots, "method 'onClickNearSpotClose'");
    viewCloseNearGpsSpots = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked view to Button to match onClickNearSpotClose's parameter;
        // the string arguments name the methods in its error if the cast fails.
        target.onClickNearSpotClose(Utils.castParam(v, "doClick", 0, "onClickNearSpotClose", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonCloseNearQrSpots, "method 'onClickNearSpotClose'");
    viewCloseNearQrSpots = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNearSpotClose(Utils.castParam(v, "doClick", 0, "onClickNearSpotClose", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.currentSpotImageLayout, "method 'onSpotImageClick'");
    viewCurrentSpotImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onSpotImageClick and onClickSpotClose take no arguments, so the clicked view is not
        // passed on.
        target.onSpotImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeButton, "method 'onClickSpotClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSpotClose();
      }
    });
  }

  @Override
  public void unbind() {
    MeguriActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRelativeLayoutNearGpsSpots = null;
    target.mRelativeLayoutNearQrSpots = null;
    target.mNearGpsSpotsTextView = null;
    target.mNearQrSpotsTextView = null;
    target.mCurrentSpotLinearLayout = null;
    target.mSpotTitleTextView = null;
    target.mGpsSpotIcon = null;
    target.mQrSpotIcon = null;
    target.mTitleSpotIcon = null;
    target.mCheckInToggleButton = null;

    // Removing the listeners drops the views' references to the activity, which the anonymous
    // listeners capture.
    viewNearGpsSpots.setOnClickListener(null);
    viewNearGpsSpots = null;
    viewNearQrSpots.setOnClickListener(null);
    viewNearQrSpots = null;
    viewCloseNearGpsSpots.setOnClickListener(null);
    viewCloseNearGpsSpots = null;
    viewCloseNearQrSpots.setOnClickListener(null);
    viewCloseNearQrSpots = null;
    viewCurrentSpotImage.setOnClickListener(null);
    viewCurrentSpotImage = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
