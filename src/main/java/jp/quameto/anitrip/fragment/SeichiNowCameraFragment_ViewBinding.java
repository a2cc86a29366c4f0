/*
 * Attaches the camera screen's views, found by id in source, to fields of a
 * SeichiNowCameraFragment and wires its AR-list toggle to the fragment. Every id except
 * myArListToggleButton is looked up without being required, so a layout lacking one leaves that
 * field null. The toggle is required, and its listener forwards each change to
 * onMyArToggleButtonCheckedChanged. unbind reverses this: it nulls every field, detaches the
 * listener through the kept toggleView, and can run only once per binding.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.AlignParentBottomLinearLayout;
import jp.quameto.anitrip.widget.ArImageLayout;
import jp.quameto.anitrip.widget.MyArSelectPanelView;
import jp.quameto.anitrip.widget.VerticalSeekBar;

public final class SeichiNowCameraFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private SeichiNowCameraFragment target;

  /**
   * The toggle found in the constructor, kept so unbind can remove its listener after the
   * fragment's field is nulled.
   */
  private View toggleView;

  /**
   * target is final because the anonymous listener below captures it and calls it after the
   * constructor returns.
   */
  @UiThread
  public SeichiNowCameraFragment_ViewBinding(final SeichiNowCameraFragment target, View source) {
    this.target = target;

    View view;
    // findOptionalViewAsType gives null when the id is absent and checks the type of a view it
    // finds.
    target.mPreviewArea = Utils.findOptionalViewAsType(source, R.id.layout_preview_area, "field 'mPreviewArea'", ViewGroup.class);
    // Plain findViewById: a missing id leaves the field null, with no descriptive error.
    target.mCameraMaskViewBottom = source.findViewById(R.id.view_camera_mask_bottom);
    target.mSwitchButton = Utils.findOptionalViewAsType(source, R.id.button_switch, "field 'mSwitchButton'", ImageButton.class);
    target.mCameraMaskViewTop = source.findViewById(R.id.view_camera_mask_top);
    target.mCameraMaskViewLeft = source.findViewById(R.id.view_camera_mask_left);
    target.mCameraMaskViewRight = source.findViewById(R.id.view_camera_mask_right);
    target.mOpacitySeekBarArea = source.findViewById(R.id.layout_seekbar_opacity_area);
    target.mOpacitySeekBar = Utils.findOptionalViewAsType(source, R.id.seekbar_opacity, "field 'mOpacitySeekBar'", VerticalSeekBar.class);
    target.mZoomSeekBarArea = source.findViewById(R.id.layout_seekbar_zoom_area);
    target.mZoomSeekBar = Utils.findOptionalViewAsType(source, R.id.seekbar_zoom, "field 'mZoomSeekBar'", SeekBar.class);
    target.mGpsIcon = Utils.findOptionalViewAsType(source, R.id.icon_gps, "field 'mGpsIcon'", ImageView.class);
    target.mLargeSceneImage = Utils.findOptionalViewAsType(source, R.id.image_scene_large, "field 'mLargeSceneImage'", ImageView.class);
    target.mSmallSceneImage = Utils.findOptionalViewAsType(source, R.id.image_scene_small, "field 'mSmallSceneImage'", ImageView.class);
    target.mArImageLayout = Utils.findOptionalViewAsType(source, R.id.arImageLayout, "field 'mArImageLayout'", ArImageLayout.class);
    target.mLogoImageView = Utils.findOptionalViewAsType(source, R.id.image_logo, "field 'mLogoImageView'", ImageView.class);
    target.mSceneButton = Utils.findOptionalViewAsType(source, R.id.button_scene, "field 'mSceneButton'", ImageButton.class);
    target.mLargeSceneMark = Utils.findOptionalViewAsType(source, R.id.mark_scene_large, "field 'mLargeSceneMark'", ImageView.class);
    target.mSmallSceneMark = Utils.findOptionalViewAsType(source, R.id.mark_scene_small, "field 'mSmallSceneMark'", ImageView.class);
    target.mArButton = Utils.findOptionalViewAsType(source, R.id.button_ar, "field 'mArButton'", ImageButton.class);
    // findRequiredView fails if the id is missing, unlike the optional lookups around it; the text
    // names the handler method for that error message.
    view = Utils.findRequiredView(source, R.id.myArListToggleButton, "method 'onMyArToggleButtonCheckedChanged'");
    // castView checks that the required view is a ToggleButton before the field is set.
    target.mMyArListToggleButton = Utils.castView(view, R.id.myArListToggleButton, "field 'mMyArListToggleButton'", ToggleButton.class);
    // Stored so unbind can reach the button even after the fragment's field is cleared.
    toggleView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The button and checked state passed in are dropped, because the handler takes no
        // arguments.
        target.onMyArToggleButtonCheckedChanged();
      }
    });
    target.mArChangeButton = Utils.findOptionalViewAsType(source, R.id.button_ar_change, "field 'mArChangeButton'", ImageButton.class);
    target.mShutterBackgroundLayout = Utils.findOptionalViewAsType(source, R.id.shutterBackgroundLayout, "field 'mShutterBackgroundLayout'", RelativeLayout.class);
    target.mShutterButton = Utils.findOptionalViewAsType(source, R.id.button_shutter, "field 'mShutterButton'", ImageButton.class);
    target.mCloseButton = Utils.findOptionalViewAsType(source, R.id.button_close, "field 'mCloseButton'", ImageButton.class);
    // Fetched with findViewById, like the mask views, unlike the two landscape popups after it.
    target.mNearSpotPopupPortrait = source.findViewById(R.id.near_spot_popup_portrait);
    target.mNearSpotPopupLandscape = Utils.findOptionalViewAsType(source, R.id.near_spot_popup_landscape, "field 'mNearSpotPopupLandscape'", ImageView.class);
    target.mNearSpotPopupLandscapeReverse = Utils.findOptionalViewAsType(source, R.id.near_spot_popup_landscape_reverse, "field 'mNearSpotPopupLandscapeReverse'", ImageView.class);
    target.mMyArRootLayout = Utils.findOptionalViewAsType(source, R.id.myArRootLayout, "field 'mMyArRootLayout'", AlignParentBottomLinearLayout.class);
    target.mMyArSelectPanelView = Utils.findOptionalViewAsType(source, R.id.myArSelectPanelView, "field 'mMyArSelectPanelView'", MyArSelectPanelView.class);
  }

  /**
   * Clears every field the constructor set, including those already null because their views were
   * absent.
   */
  @Override
  public void unbind() {
    SeichiNowCameraFragment target = this.target;
    // A second unbind throws, since target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreviewArea = null;
    target.mCameraMaskViewBottom = null;
    target.mSwitchButton = null;
    target.mCameraMaskViewTop = null;
    target.mCameraMaskViewLeft = null;
    target.mCameraMaskViewRight = null;
    target.mOpacitySeekBarArea = null;
    target.mOpacitySeekBar = null;
    target.mZoomSeekBarArea = null;
    target.mZoomSeekBar = null;
    target.mGpsIcon = null;
    target.mLargeSceneImage = null;
    target.mSmallSceneImage = null;
    target.mArImageLayout = null;
    target.mLogoImageView = null;
    target.mSceneButton = null;
    target.mLargeSceneMark = null;
    target.mSmallSceneMark = null;
    target.mArButton = null;
    // The field is cleared here, but the listener still holds target until it is removed below.
    target.mMyArListToggleButton = null;
    target.mArChangeButton = null;
    target.mShutterBackgroundLayout = null;
    target.mShutterButton = null;
    target.mCloseButton = null;
    target.mNearSpotPopupPortrait = null;
    target.mNearSpotPopupLandscape = null;
    target.mNearSpotPopupLandscapeReverse = null;
    target.mMyArRootLayout = null;
    target.mMyArSelectPanelView = null;

    ((CompoundButton) toggleView).setOnCheckedChangeListener(null);
    // Dropped only after the listener was removed in the statement above; doing these in the other
    // order would throw a NullPointerException.
    toggleView = null;
  }
}
