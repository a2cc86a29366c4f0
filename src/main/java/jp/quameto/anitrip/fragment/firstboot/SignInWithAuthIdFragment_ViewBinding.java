/*
 * Binds a SignInWithAuthIdFragment to its layout. The auth ID and code fields are looked up as
 * optional, while the next button is required and forwards each click to onNextClick. unbind
 * detaches that listener, nulls the fields, and throws if it is called again.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

/**
 * {@link SignInWithAuthIdFragment}のViewクラス。
 *
 */
public final class SignInWithAuthIdFragment_ViewBinding implements Unbinder {
    private SignInWithAuthIdFragment target;

    private View view;

    @UiThread
    public SignInWithAuthIdFragment_ViewBinding(final SignInWithAuthIdFragment target, View source) {
        this.target = target;

        // findOptionalViewAsType returns null when the id is absent, so either EditText field may
        // be null, and code that reads them must allow for it.
        target.mAuthIdEditText = Utils.findOptionalViewAsType(source, R.id.signInAuthIdEditText, "field 'mAuthIdEditText'", EditText.class);
        target.mAuthCodeEditText = Utils.findOptionalViewAsType(source, R.id.signInAuthCodeEditText, "field 'mAuthCodeEditText'", EditText.class);

        // Unlike the text fields, a missing nextButton makes the constructor throw.
        view = Utils.findRequiredView(source, R.id.nextButton, "method 'onNextClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                 target.onNextClick();
            }
        });
    }

    @Override
    public void unbind() {
        SignInWithAuthIdFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } this.target = null;

        target.mAuthIdEditText = null;
        target.mAuthCodeEditText = null;

        // view is the next button; after its listener is cleared, a late click no longer reaches
        // onNextClick on the released fragment.
        this.view.setOnClickListener(null);
        this.view = null;
    }
}
