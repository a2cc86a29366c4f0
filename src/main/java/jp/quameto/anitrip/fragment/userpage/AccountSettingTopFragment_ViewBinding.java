/*
 * Binds an account-settings fragment to its inflated layout. The constructor first looks up three
 * optional display views and stores them straight into the fragment's fields. It then finds five
 * required buttons and wires each one to a no-argument click handler on the fragment. The button
 * views are also kept in this object's own fields so unbind can later detach their listeners.
 * unbind may run only once; it clears the fragment's view fields and every listener, so views that
 * outlive the fragment no longer hold it through the listener closures.
 */
package jp.quameto.anitrip.fragment.userpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class AccountSettingTopFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. The constructor sets it and unbind nulls it, and unbind uses that
   * null to detect a second call.
   */
  private AccountSettingTopFragment target;

  /**
   * Held only so unbind can remove this button's click listener; the fragment has no field for
   * this button.
   */
  private View changeProfileButton;

  private View restoreArButton;

  private View transferButton;

  private View authIdAndCodeButton;

  private View snsLoginButton;

  @UiThread
  public AccountSettingTopFragment_ViewBinding(final AccountSettingTopFragment target,
      View source) {
    this.target = target;

    View view;
    // An optional lookup leaves the field null when the id is absent from the layout, so fragment
    // code must null-check these three views.
    target.mUserIconImageView = Utils.findOptionalViewAsType(source, R.id.accountSettingUserIconImageView, "field 'mUserIconImageView'", ImageView.class);
    target.mUserNameTextView = Utils.findOptionalViewAsType(source, R.id.userNameTextView, "field 'mUserNameTextView'", TextView.class);
    target.mUserIdTextView = Utils.findOptionalViewAsType(source, R.id.userIdTextView, "field 'mUserIdTextView'", TextView.class);
    // A required lookup throws IllegalStateException naming onChangeProfileClick if the id is
    // missing. A layout without this button therefore fails at bind time rather than on click.
    view = Utils.findRequiredView(source, R.id.changeProfileButton, "method 'onChangeProfileClick'");
    changeProfileButton = view;
    // The debouncing listener ignores a repeat tap that arrives before it re-enables itself on the
    // main thread, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeProfileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.restoreArButton, "method 'onArRestoreClick'");
    restoreArButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onArRestoreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.transferButton, "method 'onAppResetClick'");
    transferButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAppResetClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.authIdAndCodeButton, "method 'onAuthIdAndCodeClick'");
    authIdAndCodeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAuthIdAndCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.snsLoginButton, "method 'onSnsLoginClick'");
    snsLoginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSnsLoginClick();
      }
    });
  }

  @Override
  public void unbind() {
    AccountSettingTopFragment target = this.target;
    // The first unbind nulled this.target, so a second call fails fast here. The local copy lets
    // the rest of the method keep using the fragment after the field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserIconImageView = null;
    target.mUserNameTextView = null;
    target.mUserIdTextView = null;

    // Removing the listener drops the anonymous class that captures target, so the view no longer
    // keeps the fragment reachable.
    changeProfileButton.setOnClickListener(null);
    changeProfileButton = null;
    restoreArButton.setOnClickListener(null);
    restoreArButton = null;
    transferButton.setOnClickListener(null);
    transferButton = null;
    authIdAndCodeButton.setOnClickListener(null);
    snsLoginButton.setOnClickListener(null);
    snsLoginButton = null;
    authIdAndCodeButton = null;
  }
}
