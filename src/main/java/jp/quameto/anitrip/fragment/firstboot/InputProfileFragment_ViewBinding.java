/*
 * Binds InputProfileFragment's fields and handlers to its view tree. The gender and age buttons
 * share onProfileButtonClick, which receives the clicked view to tell them apart. The area button
 * calls onAreaButtonClick, each edit of the profile text reaches afterProfileChanged, and the next
 * button calls onClick with the view cast to Button. Four views are optional and stay null when
 * the layout lacks them, while a missing required view throws during binding. unbind reverses
 * every field assignment and listener in one call.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class InputProfileFragment_ViewBinding implements Unbinder {
  private InputProfileFragment target;

  private View viewUserGenderButton;

  private View viewUserAgeButton;

  private View viewUserAreaButton;

  /**
   * Kept so that unbind can remove exactly this watcher instance from the profile text view.
   */
  private TextWatcher userProfileEditTextWatcher;

  private View viewUserProfileEditText;

  private View viewNextButton;

  @UiThread
  public InputProfileFragment_ViewBinding(final InputProfileFragment target, View source) {
    this.target = target;

    View view;
    // findOptionalViewAsType leaves the field null when the id is absent, so the fragment must
    // null-check the icon image, name field, character count and icon frame.
    target.mUserIconCircularImageView = Utils.findOptionalViewAsType(source, R.id.userIconImageView, "field 'mUserIconCircularImageView'", ImageView.class);
    target.mUserNameEditText = Utils.findOptionalViewAsType(source, R.id.userNameEditText, "field 'mUserNameEditText'", EditText.class);
    // The view is both a click target and a typed field, so it is looked up once and then cast to
    // Button.
    view = Utils.findRequiredView(source, R.id.userGenderButton, "method 'onProfileButtonClick'");
    target.mUserGenderButton = Utils.castView(view, R.id.userGenderButton, "field 'mUserGenderButton'", Button.class);
    viewUserGenderButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfileButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.userAgeButton, "method 'onProfileButtonClick'");
    target.mUserAgeButton = Utils.castView(view, R.id.userAgeButton, "field 'mUserAgeButton'", Button.class);
    viewUserAgeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfileButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.userAreaButton, "method 'onAreaButtonClick'");
    target.mUserAreaButton = Utils.castView(view, R.id.userAreaButton, "field 'mUserAreaButton'", Button.class);
    viewUserAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAreaButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.userProfileEditText, "method 'afterProfileChanged'");
    target.mUserProfileEditText = Utils.castView(view, R.id.userProfileEditText, "field 'mUserProfileEditText'", EditText.class);
    viewUserProfileEditText = view;
    // Only afterTextChanged forwards, so the fragment gets the full edited text once per change;
    // the other two callbacks do nothing.
    userProfileEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterProfileChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(userProfileEditTextWatcher);
    target.mCharacterCountTextView = Utils.findOptionalViewAsType(source, R.id.characterCountTextView, "field 'mCharacterCountTextView'", TextView.class);
    target.mUserIconFrameLayout = Utils.findOptionalViewAsType(source, R.id.userIconFrameLayout, "field 'mUserIconFrameLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.nextButton, "method 'onClick'");
    viewNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam checks that the clicked view is a Button before onClick runs, and names
        // doClick and onClick in its error if it is not.
        target.onClick(Utils.castParam(v, "doClick", 0, "onClick", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    InputProfileFragment target = this.target;
    // Bindings can be cleared once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserIconCircularImageView = null;
    target.mUserNameEditText = null;
    target.mUserGenderButton = null;
    target.mUserAgeButton = null;
    target.mUserAreaButton = null;
    target.mUserProfileEditText = null;
    target.mCharacterCountTextView = null;
    target.mUserIconFrameLayout = null;

    // Clearing the click listeners stops taps from reaching the fragment after its views have been
    // released.
    viewUserGenderButton.setOnClickListener(null);
    viewUserGenderButton = null;
    viewUserAgeButton.setOnClickListener(null);
    viewUserAgeButton = null;
    viewUserAreaButton.setOnClickListener(null);
    viewUserAreaButton = null;
    ((TextView) viewUserProfileEditText).removeTextChangedListener(userProfileEditTextWatcher);
    userProfileEditTextWatcher = null;
    viewUserProfileEditText = null;
    viewNextButton.setOnClickListener(null);
    viewNextButton = null;
  }
}
