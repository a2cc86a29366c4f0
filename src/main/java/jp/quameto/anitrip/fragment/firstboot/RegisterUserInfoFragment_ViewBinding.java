/*
 * Binds RegisterUserInfoFragment's views and handlers. The area, gender, birthday and
 * create-account buttons call handlers that take no arguments. Profile text edits go to
 * afterProfileChanged, and the notification switch passes its new checked state to
 * onNotificationChanged. The icon image, icon setting text, name field and character count are
 * optional and may stay null; every other view is required and binding throws if it is absent.
 * unbind nulls each field and detaches each listener, and it works only once.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class RegisterUserInfoFragment_ViewBinding implements Unbinder {
  private RegisterUserInfoFragment target;

  /**
   * The view references below are kept only so that unbind can detach the listeners set on them.
   */
  private View viewUserAreaButton;

  private View viewUserGenderButton;

  private View viewBirthdayButton;

  private TextWatcher userProfileEditTextWatcher;

  private View viewUserProfileEditText;

  private View viewNotificationSwitch;

  private View viewCreateAccountButton;

  @UiThread
  public RegisterUserInfoFragment_ViewBinding(final RegisterUserInfoFragment target, View source) {
    this.target = target;

    View view;
    // Optional lookups leave these fields null when the layout has no view with the id, so the
    // fragment must check them before use.
    target.mUserIconImageView = Utils.findOptionalViewAsType(source, R.id.userIconImageView, "field 'mUserIconImageView'", ImageView.class);
    target.mUserIconSettingView = Utils.findOptionalViewAsType(source, R.id.userIconSettingView, "field 'mUserIconSettingView'", TextView.class);
    target.mUserNameEditText = Utils.findOptionalViewAsType(source, R.id.userNameEditText, "field 'mUserNameEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.userAreaButton, "method 'onAreaButtonClick'");
    target.mUserAreaButton = Utils.castView(view, R.id.userAreaButton, "field 'mUserAreaButton'", Button.class);
    viewUserAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the profile screen's handler, this one receives no view, since each button has
        // its own method.
        target.onAreaButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.userGenderButton, "method 'onGenderButtonClick'");
    target.mUserGenderButton = Utils.castView(view, R.id.userGenderButton, "field 'mUserGenderButton'", Button.class);
    viewUserGenderButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGenderButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.birthdayButton, "method 'onBirthdayButtonClick'");
    target.mBirthdayButton = Utils.castView(view, R.id.birthdayButton, "field 'mBirthdayButton'", Button.class);
    viewBirthdayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBirthdayButtonClick();
      }
    });
    // The profile field is both typed for the fragment and watched for edits, so it is found once,
    // cast, and kept for removing the watcher.
    view = Utils.findRequiredView(source, R.id.userProfileEditText, "method 'afterProfileChanged'");
    target.mUserProfileEditText = Utils.castView(view, R.id.userProfileEditText, "field 'mUserProfileEditText'", EditText.class);
    viewUserProfileEditText = view;
    userProfileEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Only the after-change callback forwards, so the fragment sees the complete text once per
      // edit.
      @Override
      public void afterTextChanged(Editable s) {
        target.afterProfileChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(userProfileEditTextWatcher);
    target.mCharacterCountTextView = Utils.findOptionalViewAsType(source, R.id.characterCountTextView, "field 'mCharacterCountTextView'", TextView.class);
    // The fragment has no field for the switch, so it is kept only as a View and cast to
    // CompoundButton to attach and later clear its listener.
    view = Utils.findRequiredView(source, R.id.notificationSwitch, "method 'onNotificationChanged'");
    viewNotificationSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onNotificationChanged(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.createAccountButton, "method 'onCreateAccount'");
    // The create-account button is only a click target, so the fragment gets no field for it.
    viewCreateAccountButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreateAccount();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterUserInfoFragment target = this.target;
    // A second unbind throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserIconImageView = null;
    target.mUserIconSettingView = null;
    target.mUserNameEditText = null;
    target.mUserAreaButton = null;
    target.mUserGenderButton = null;
    target.mBirthdayButton = null;
    target.mUserProfileEditText = null;
    target.mCharacterCountTextView = null;

    viewUserAreaButton.setOnClickListener(null);
    viewUserAreaButton = null;
    viewUserGenderButton.setOnClickListener(null);
    viewUserGenderButton = null;
    viewBirthdayButton.setOnClickListener(null);
    viewBirthdayButton = null;
    ((TextView) viewUserProfileEditText).removeTextChangedListener(userProfileEditTextWatcher);
    userProfileEditTextWatcher = null;
    viewUserProfileEditText = null;
    ((CompoundButton) viewNotificationSwitch).setOnCheckedChangeListener(null);
    viewNotificationSwitch = null;
    viewCreateAccountButton.setOnClickListener(null);
    viewCreateAccountButton = null;
  }
}
