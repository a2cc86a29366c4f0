/*
 * Binds an app-settings fragment to its layout. Four optional image views and two optional text
 * views go into the fragment's fields, and six required buttons are wired to just two handlers.
 * The first four buttons all call onCheckTypeClick and the last two call onGpsTypeClick. Each call
 * passes the pressed view cast to Button, so the fragment tells the settings apart by which button
 * it receives. The button views are also kept here so unbind can clear their listeners. unbind may
 * run only once, and it nulls every view field it set on the fragment.
 */
package jp.quameto.anitrip.fragment.userpage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class AppSettingFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment. unbind nulls it, which is how a second call is detected.
   */
  private AppSettingFragment target;

  /**
   * Kept only so unbind can remove this button's listener.
   */
  private View settingPrivateButton;

  private View settingSavePhotoLocationButton;

  private View settingPushNotificationButton;

  private View settingCheckinNotificationButton;

  private View settingGpsAccuracyButton;

  private View settingGpsFrequencyButton;

  @UiThread
  public AppSettingFragment_ViewBinding(final AppSettingFragment target, View source) {
    this.target = target;

    View view;
    // Each optional lookup yields null when the layout lacks the id, so fragment code must
    // tolerate a null image or text view.
    target.mPrivateImageView = Utils.findOptionalViewAsType(source, R.id.settingPrivateImageView, "field 'mPrivateImageView'", ImageView.class);
    target.mSavePhotoLocationImageView = Utils.findOptionalViewAsType(source, R.id.settingSavePhotoLocationImageView, "field 'mSavePhotoLocationImageView'", ImageView.class);
    target.mPushNotificationImageView = Utils.findOptionalViewAsType(source, R.id.settingPushNotificationImageView, "field 'mPushNotificationImageView'", ImageView.class);
    target.mCheckinNotificationImageView = Utils.findOptionalViewAsType(source, R.id.settingCheckinNotificationImageView, "field 'mCheckinNotificationImageView'", ImageView.class);
    target.mGpsAccuracyTextView = Utils.findOptionalViewAsType(source, R.id.settingGpsAccuracyTextView, "field 'mGpsAccuracyTextView'", TextView.class);
    target.mGpsFrequencyTextView = Utils.findOptionalViewAsType(source, R.id.settingGpsFrequencyTextView, "field 'mGpsFrequencyTextView'", TextView.class);
    // The description string names the handler, so the exception thrown for a missing required
    // view points at onCheckTypeClick.
    view = Utils.findRequiredView(source, R.id.settingPrivateButton, "method 'onCheckTypeClick'");
    settingPrivateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam throws IllegalStateException if the clicked view is not a Button. Each of
        // these six ids must therefore be a Button or a subclass in the layout, even though the
        // lookup itself accepts any View.
        target.onCheckTypeClick(Utils.castParam(v, "doClick", 0, "onCheckTypeClick", 0, Button.class));
      }
    });
    // This shares its handler with the private-setting button; the Button argument is the only
    // thing that lets onCheckTypeClick tell the two clicks apart.
    view = Utils.findRequiredView(source, R.id.settingSavePhotoLocationButton, "method 'onCheckTypeClick'");
    settingSavePhotoLocationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckTypeClick(Utils.castParam(v, "doClick", 0, "onCheckTypeClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.settingPushNotificationButton, "method 'onCheckTypeClick'");
    settingPushNotificationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckTypeClick(Utils.castParam(v, "doClick", 0, "onCheckTypeClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.settingCheckinNotificationButton, "method 'onCheckTypeClick'");
    settingCheckinNotificationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckTypeClick(Utils.castParam(v, "doClick", 0, "onCheckTypeClick", 0, Button.class));
      }
    });
    // The two GPS buttons share onGpsTypeClick and are told apart the same way, by the Button
    // passed in.
    view = Utils.findRequiredView(source, R.id.settingGpsAccuracyButton, "method 'onGpsTypeClick'");
    settingGpsAccuracyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGpsTypeClick(Utils.castParam(v, "doClick", 0, "onGpsTypeClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.settingGpsFrequencyButton, "method 'onGpsTypeClick'");
    settingGpsFrequencyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGpsTypeClick(Utils.castParam(v, "doClick", 0, "onGpsTypeClick", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    AppSettingFragment target = this.target;
    // A repeated unbind throws here, because this.target is cleared before any other work is done.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPrivateImageView = null;
    target.mSavePhotoLocationImageView = null;
    target.mPushNotificationImageView = null;
    target.mCheckinNotificationImageView = null;
    target.mGpsAccuracyTextView = null;
    target.mGpsFrequencyTextView = null;

    // Detaching each listener releases its captured reference to the fragment. Each button field
    // is nulled right after its listener is removed.
    settingPrivateButton.setOnClickListener(null);
    settingPrivateButton = null;
    settingSavePhotoLocationButton.setOnClickListener(null);
    settingSavePhotoLocationButton = null;
    settingPushNotificationButton.setOnClickListener(null);
    settingPushNotificationButton = null;
    settingCheckinNotificationButton.setOnClickListener(null);
    settingCheckinNotificationButton = null;
    settingGpsAccuracyButton.setOnClickListener(null);
    settingGpsAccuracyButton = null;
    settingGpsFrequencyButton.setOnClickListener(null);
    settingGpsFrequencyButton = null;
  }
}
