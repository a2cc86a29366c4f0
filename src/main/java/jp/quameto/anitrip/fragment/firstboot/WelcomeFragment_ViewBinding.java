/*
 * Connects a WelcomeFragment to its layout. Five views are looked up as required, stored in the
 * fragment's fields, and each given a debounced click listener. Taps on the license text, the
 * toggle button or its surrounding layout all call onCheckedChange, while the sign-up and sign-in
 * buttons call onClick with the tapped view cast to Button. unbind nulls the fields, detaches the
 * listeners and throws if it is called again.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class WelcomeFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null to detect a repeated call.
     */
    private WelcomeFragment target;

    /**
     * These five references exist only so unbind can remove their listeners.
     */
    private View viewLicenseText;
    private View viewSignUpButton;
    private View viewSignInButton;
    private View viewAcceptToggleButton;
    private View viewAcceptToggleButtonLinearLayout;

    @UiThread
    public WelcomeFragment_ViewBinding(final WelcomeFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method in the exception that findRequiredView
        // throws when the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.signUpAcceptLicenseText, "field 'mLicenseTextView' and method 'onCheckedChange'");
        target.mLicenseTextView = Utils.castView(view, R.id.signUpAcceptLicenseText, "field 'mLicenseTextView'", TextView.class);
        viewLicenseText = view;
        // Three separate views share onCheckedChange, so a tap on any of them flips
        // licenseAccepted once; a tap that comes too soon after another is dropped by the
        // debounce.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCheckedChange();
            }
        });
        view = Utils.findRequiredView(source, R.id.signUpButton, "field 'mSignUpButton' and method 'onClick'");
        target.mSignUpButton = Utils.castView(view, R.id.signUpButton, "field 'mSignUpButton'", Button.class);
        viewSignUpButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam checks that the clicked view is a Button before onClick receives it.
                target.onClick(Utils.castParam(p0, "doClick", 0, "onClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.signInButton, "field 'mSignInButton' and method 'onClick'");
        target.mSignInButton = Utils.castView(view, R.id.signInButton, "field 'mSignInButton'", Button.class);
        viewSignInButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(Utils.castParam(p0, "doClick", 0, "onClick", 0, Button.class));
            }
        });
        // The ToggleButton flips its own checked state before this listener runs; onCheckedChange
        // then resets it from licenseAccepted.
        view = Utils.findRequiredView(source, R.id.signUpAcceptLicenseToggleButton, "field 'mAcceptToggleButton' and method 'onCheckedChange'");
        target.mAcceptToggleButton = Utils.castView(view, R.id.signUpAcceptLicenseToggleButton, "field 'mAcceptToggleButton'", ToggleButton.class);
        viewAcceptToggleButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCheckedChange();
            }
        });
        view = Utils.findRequiredView(source, R.id.signUpAcceptLicenceToggleButtonLinearLayout, "field 'mAcceptToggleButtonLinearLayout' and method 'onCheckedChange'");
        target.mAcceptToggleButtonLinearLayout = Utils.castView(view, R.id.signUpAcceptLicenceToggleButtonLinearLayout, "field 'mAcceptToggleButtonLinearLayout'", LinearLayout.class);
        viewAcceptToggleButtonLinearLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCheckedChange();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading and nulling target first makes a second call throw IllegalStateException.
        WelcomeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } this.target = null;

        // After this the fragment's view fields are null, so the fragment must not use them after
        // onDestroyView.
        target.mLicenseTextView = null;
        target.mSignUpButton = null;
        target.mSignInButton = null;
        target.mAcceptToggleButton = null;
        target.mAcceptToggleButtonLinearLayout = null;

        this.viewLicenseText.setOnClickListener(null);
        this.viewLicenseText = null;
        this.viewSignUpButton.setOnClickListener(null);
        this.viewSignUpButton = null;
        this.viewSignInButton.setOnClickListener(null);
        this.viewSignInButton = null;
        this.viewAcceptToggleButton.setOnClickListener(null);
        this.viewAcceptToggleButton = null;
        this.viewAcceptToggleButtonLinearLayout.setOnClickListener(null);
        this.viewAcceptToggleButtonLinearLayout = null;
    }
}
