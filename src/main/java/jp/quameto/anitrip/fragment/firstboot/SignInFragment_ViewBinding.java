/*
 * Connects a SignInFragment to its inflated layout. It looks up the debug, auth ID and Twitter
 * buttons, stores the debug one in mDebugIdButton, and routes clicks on all three to onSnsClick
 * with the clicked view cast to Button. unbind reverses this and may be called only once.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

/**
 *  SignInFragmentのViewクラス。
 *
 */
public class SignInFragment_ViewBinding implements Unbinder {
    /**
     * Set until unbind; a null value marks the binding as already released.
     */
    private SignInFragment target;

    /**
     * These view references are kept only so unbind can detach their click listeners.
     */
    private View viewDebugIdButton;
    private View viewAuthIdButton;
    private View viewTwitterButton;

    @UiThread
    public SignInFragment_ViewBinding(final SignInFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the source view, so all three buttons
        // must exist in the layout; the text names the field and method for that error.
        view = Utils.findRequiredView(source, R.id.signinDebugIdButton, "field 'mDebugIdButton' and method 'onSnsClick'");
        target.mDebugIdButton = Utils.castView(view, R.id.signinDebugIdButton, "field 'mDebugIdButton'", Button.class);
        viewDebugIdButton = view;
        // DebouncingOnClickListener drops a click that follows another too quickly, so a fast
        // double tap reaches onSnsClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSnsClick(Utils.castParam(p0, "doClick", 0, "onSnsClick", 0, Button.class));
            }
        });
        // The auth ID and Twitter buttons get no fragment field, only a click listener.
        view = Utils.findRequiredView(source, R.id.signinAuthIdButton, "method 'onSnsClick'");
        viewAuthIdButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSnsClick(Utils.castParam(p0, "doClick", 0, "onSnsClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.signinTwitterButton, "method 'onSnsClick'");
        viewTwitterButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSnsClick(Utils.castParam(p0, "doClick", 0, "onSnsClick", 0, Button.class));
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is read and nulled first, so a second unbind fails with IllegalStateException
        // instead of touching released views.
        SignInFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } this.target = null;

        target.mDebugIdButton = null;

        this.viewDebugIdButton.setOnClickListener(null);
        this.viewDebugIdButton = null;
        this.viewAuthIdButton.setOnClickListener(null);
        this.viewAuthIdButton = null;
        this.viewTwitterButton.setOnClickListener(null);
        this.viewTwitterButton = null;
    }
}
