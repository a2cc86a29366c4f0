/*
 * Wires the Next and Back buttons of ConfirmCompletionFragment to onNextClick and onBackClick, and
 * undoes that on unbind. ButterKnife.bind in the fragment's onCreateView creates this object, and
 * its onDestroyView releases it.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class ConfirmCompletionFragment_ViewBinding implements Unbinder {
    private ConfirmCompletionFragment target;

    private View nextButtonView;
    private View backButtonView;

    @UiThread
    public ConfirmCompletionFragment_ViewBinding(ConfirmCompletionFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.nextButton, "method 'onNextClick'");
        nextButtonView = view;
        // The debouncing listener drops further clicks until the main thread runs a posted reset,
        // which keeps a rapid double tap from starting two request chains.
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
        ConfirmCompletionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Listeners are removed before the references are dropped, so views that are still kept no
        // longer call into the fragment.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
