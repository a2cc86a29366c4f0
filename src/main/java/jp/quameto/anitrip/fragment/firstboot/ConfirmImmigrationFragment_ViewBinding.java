/*
 * Binds Next and Back of ConfirmImmigrationFragment to its onNextClick and onBackClick, and
 * unbinds them. ButterKnife.bind in the fragment's onCreateView creates this object.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class ConfirmImmigrationFragment_ViewBinding implements Unbinder {
    private ConfirmImmigrationFragment target;

    private View nextButtonView;
    private View backButtonView;

    @UiThread
    public ConfirmImmigrationFragment_ViewBinding(ConfirmImmigrationFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException with the given method description if the
        // layout lacks the id, so a missing button fails at bind time rather than on a click.
        view = Utils.findRequiredView(source, R.id.nextButton, "method 'onNextClick'");
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.backButton, "method 'onBackClick'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfirmImmigrationFragment target = this.target;
        // target doubles as the bound flag. Null means unbind already ran, and a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
