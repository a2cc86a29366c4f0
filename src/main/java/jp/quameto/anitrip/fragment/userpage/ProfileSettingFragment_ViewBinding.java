/*
 * Binds a profile-editing fragment to its layout. Optional image and text views go into fragment
 * fields, two required edit texts get text watchers, and four required buttons get debounced click
 * handlers. Each watcher acts only in afterTextChanged: one calls afterNameChanged with no
 * argument, the other calls afterProfileChanged with the current Editable. The watcher objects and
 * the interactive views are kept in this object's fields, because removeTextChangedListener needs
 * the exact instance that was added. unbind may run only once; it nulls nine fragment fields and
 * then detaches every watcher and click listener.
 */
package jp.quameto.anitrip.fragment.userpage;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class ProfileSettingFragment_ViewBinding implements Unbinder {
  private ProfileSettingFragment target;

  private View userNameEditText;

  /**
   * Held so unbind can pass this same instance to removeTextChangedListener; a newly created
   * watcher would remove nothing.
   */
  private TextWatcher userNameEditTextWatcher;

  private View userAreaButton;

  private View userGenderButton;

  private View birthdayButton;

  private View userProfileEditText;

  private TextWatcher userProfileEditTextWatcher;

  private View doneButton;

  @UiThread
  public ProfileSettingFragment_ViewBinding(final ProfileSettingFragment target, View source) {
    this.target = target;

    View view;
    // Reused for both watchers; it only carries each watcher from its field to the
    // addTextChangedListener call.
    TextWatcher childTextWatcher;
    target.mUserIconImageView = Utils.findOptionalViewAsType(source, R.id.userIconImageView, "field 'mUserIconImageView'", ImageView.class);
    target.mUserIconSettingView = Utils.findOptionalViewAsType(source, R.id.userIconSettingView, "field 'mUserIconSettingView'", TextView.class);
    // A required lookup; a layout without userNameEditText throws IllegalStateException naming
    // afterNameChanged.
    view = Utils.findRequiredView(source, R.id.userNameEditText, "method 'afterNameChanged'");
    // castView throws if the view is not an EditText, so the later cast to TextView before adding
    // the watcher cannot fail.
    target.mUserNameEditText = Utils.castView(view, R.id.userNameEditText, "field 'mUserNameEditText'", EditText.class);
    userNameEditText = view;
    // afterTextChanged fires after every edit, including a programmatic setText, so
    // afterNameChanged runs for text the fragment sets as well as for typed text.
    userNameEditTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        target.afterNameChanged();
      }

      // An empty callback; only the after-change hook does any work.
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    // addTextChangedListener exists on TextView but not on View, which is why the next line casts.
    childTextWatcher = userNameEditTextWatcher;
    ((TextView) view).addTextChangedListener(childTextWatcher);
    view = Utils.findRequiredView(source, R.id.userAreaButton, "method 'onAreaButtonClick'");
    target.mUserAreaButton = Utils.castView(view, R.id.userAreaButton, "field 'mUserAreaButton'", Button.class);
    userAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAreaButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.userGenderButton, "method 'onGenderButtonClick'");
    target.mUserGenderButton = Utils.castView(view, R.id.userGenderButton, "field 'mUserGenderButton'", Button.class);
    userGenderButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGenderButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.birthdayButton, "method 'onBirthdayButtonClick'");
    target.mBirthdayButton = Utils.castView(view, R.id.birthdayButton, "field 'mBirthdayButton'", Button.class);
    birthdayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBirthdayButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.userProfileEditText, "method 'afterProfileChanged'");
    target.mUserProfileEditText = Utils.castView(view, R.id.userProfileEditText, "field 'mUserProfileEditText'", EditText.class);
    userProfileEditText = view;
    userProfileEditTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // Unlike the name watcher, this one passes the Editable, so the handler receives the new
        // text directly.
        target.afterProfileChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    childTextWatcher = userProfileEditTextWatcher;
    ((TextView) view).addTextChangedListener(childTextWatcher);
    // An optional lookup; the field is null if the layout has no characterCountTextView.
    target.mCharacterCountTextView = Utils.findOptionalViewAsType(source, R.id.characterCountTextView, "field 'mCharacterCountTextView'", TextView.class);
    // A required lookup; a missing doneButton id fails at bind time with a message naming
    // onDoneButtonClick.
    view = Utils.findRequiredView(source, R.id.doneButton, "method 'onDoneButtonClick'");
    target.mDoneButton = Utils.castView(view, R.id.doneButton, "field 'mDoneButton'", Button.class);
    doneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileSettingFragment target = this.target;
    // A second unbind throws here, because the first call already cleared target.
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
    target.mDoneButton = null;

    ((TextView) userNameEditText).removeTextChangedListener(userNameEditTextWatcher);
    // The watcher field is nulled only after the removal on the line above, since removal needs
    // this exact object.
    userNameEditTextWatcher = null;
    userNameEditText = null;
    userAreaButton.setOnClickListener(null);
    userAreaButton = null;
    userGenderButton.setOnClickListener(null);
    userGenderButton = null;
    birthdayButton.setOnClickListener(null);
    birthdayButton = null;
    ((TextView) userProfileEditText).removeTextChangedListener(userProfileEditTextWatcher);
    // Follows the same remove-then-clear order as the name field.
    userProfileEditTextWatcher = null;
    userProfileEditText = null;
    doneButton.setOnClickListener(null);
    doneButton = null;
  }
}
