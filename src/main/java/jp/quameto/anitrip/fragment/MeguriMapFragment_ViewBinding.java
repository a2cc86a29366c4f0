/*
 * Binds the map screen's controls to MeguriMapFragment. Five toggle buttons all route their
 * checked changes to one onMarkerVisibilityChanged, which gets the toggled button and its new
 * state and so must tell the buttons apart. The current-event layout's click calls
 * onClickEventInSession. The my-position button calls two camera methods in turn. Each view with a
 * listener is kept in a private field so unbind can detach it after nulling the fragment's fields.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class MeguriMapFragment_ViewBinding implements Unbinder {
  private MeguriMapFragment target;

  private View scenePinView;

  private View qrPinView;

  private View facilityPinView;

  private View actionPinView;

  private View thumbnailView;

  private View currentEventView;

  private View mapMyPositionView;

  @UiThread
  public MeguriMapFragment_ViewBinding(final MeguriMapFragment target, View source) {
    this.target = target;

    View view;
    // The same view serves as the typed fragment field and as the source of the listener, so a
    // missing id fails here before any cast.
    view = Utils.findRequiredView(source, R.id.toggleButtonScenePin, "method 'onMarkerVisibilityChanged'");
    target.mScenePinToggleButton = Utils.castView(view, R.id.toggleButtonScenePin, "field 'mScenePinToggleButton'", ToggleButton.class);
    scenePinView = view;
    ((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // castParam narrows the CompoundButton to ToggleButton; a different button type under this
        // id would throw at callback time.
        target.onMarkerVisibilityChanged(Utils.<ToggleButton>castParam(p0, "onCheckedChanged", 0, "onMarkerVisibilityChanged", 0, ToggleButton.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.toggleButtonQRPin, "method 'onMarkerVisibilityChanged'");
    target.mQRPinToggleButton = Utils.castView(view, R.id.toggleButtonQRPin, "field 'mQRPinToggleButton'", ToggleButton.class);
    qrPinView = view;
    ((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onMarkerVisibilityChanged(Utils.<ToggleButton>castParam(p0, "onCheckedChanged", 0, "onMarkerVisibilityChanged", 0, ToggleButton.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.toggleButtonFacilityPin, "method 'onMarkerVisibilityChanged'");
    target.mFacilityPinToggleButton = Utils.castView(view, R.id.toggleButtonFacilityPin, "field 'mFacilityPinToggleButton'", ToggleButton.class);
    facilityPinView = view;
    ((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onMarkerVisibilityChanged(Utils.<ToggleButton>castParam(p0, "onCheckedChanged", 0, "onMarkerVisibilityChanged", 0, ToggleButton.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.toggleButtonActionPin, "method 'onMarkerVisibilityChanged'");
    target.mActionPinToggleButton = Utils.castView(view, R.id.toggleButtonActionPin, "field 'mActionPinToggleButton'", ToggleButton.class);
    actionPinView = view;
    ((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onMarkerVisibilityChanged(Utils.<ToggleButton>castParam(p0, "onCheckedChanged", 0, "onMarkerVisibilityChanged", 0, ToggleButton.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.toggleButtonThumbnail, "method 'onMarkerVisibilityChanged'");
    target.mThumbnailToggleButton = Utils.castView(view, R.id.toggleButtonThumbnail, "field 'mThumbnailToggleButton'", ToggleButton.class);
    thumbnailView = view;
    ((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onMarkerVisibilityChanged(Utils.<ToggleButton>castParam(p0, "onCheckedChanged", 0, "onMarkerVisibilityChanged", 0, ToggleButton.class), p1);
      }
    });
    // Clicks are debounced, so rapid repeat taps call onClickEventInSession once.
    view = Utils.findRequiredView(source, R.id.currentEventLinearLayout, "method 'onClickEventInSession'");
    target.mCurrentEventLinearLayout = Utils.castView(view, R.id.currentEventLinearLayout, "field 'mCurrentEventLinearLayout'", LinearLayout.class);
    currentEventView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEventInSession();
      }
    });
    // This button gets no fragment field, only a listener; one click runs onCameraControl and then
    // onCameraControlToMyPosition, in that order.
    view = Utils.findRequiredView(source, R.id.buttonMapMyPosition, "method 'onCameraControl' and method 'onCameraControlToMyPosition'");
    mapMyPositionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view must be an ImageButton, or castParam throws before either camera method
        // runs.
        target.onCameraControl(Utils.<ImageButton>castParam(p0, "doClick", 0, "onCameraControl", 0, ImageButton.class));
        target.onCameraControlToMyPosition();
      }
    });
  }

  @Override
  public void unbind() {
    MeguriMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled first; the listener views are then detached so they no longer hold the
    // fragment through their anonymous listeners.
    target.mScenePinToggleButton = null;
    target.mQRPinToggleButton = null;
    target.mFacilityPinToggleButton = null;
    target.mActionPinToggleButton = null;
    target.mThumbnailToggleButton = null;
    target.mCurrentEventLinearLayout = null;

    ((CompoundButton)scenePinView).setOnCheckedChangeListener(null);
    scenePinView = null;
    ((CompoundButton)qrPinView).setOnCheckedChangeListener(null);
    qrPinView = null;
    ((CompoundButton)facilityPinView).setOnCheckedChangeListener(null);
    facilityPinView = null;
    ((CompoundButton)actionPinView).setOnCheckedChangeListener(null);
    actionPinView = null;
    ((CompoundButton)thumbnailView).setOnCheckedChangeListener(null);
    thumbnailView = null;
    // The two click views are detached last, as plain views, because they take click listeners
    // rather than checked-change listeners.
    currentEventView.setOnClickListener(null);
    currentEventView = null;
    mapMyPositionView.setOnClickListener(null);
    mapMyPositionView = null;
  }
}
