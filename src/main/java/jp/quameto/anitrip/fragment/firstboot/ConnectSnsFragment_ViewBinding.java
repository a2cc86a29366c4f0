/*
 * Sends clicks on Next and on the Twitter button of ConnectSnsFragment to onNextClick and
 * onConnectTwitterClick, and removes those listeners on unbind. ButterKnife.bind in the fragment's
 * onCreateView creates this object.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class ConnectSnsFragment_ViewBinding implements Unbinder {
    private ConnectSnsFragment target;

    private View nextButtonView;
    private View connectTwitterButtonView;

    @UiThread
    public ConnectSnsFragment_ViewBinding(ConnectSnsFragment target, View source) {
        this.target = target;

        View view;
        // If either id is missing from the layout, findRequiredView throws and names the method
        // the view was meant for.
        view = Utils.findRequiredView(source, R.id.nextButton, "method 'onNextClick'");
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.connectTwitterButton, "method 'onConnectTwitterClick'");
        connectTwitterButtonView = view;
        // Debouncing keeps a rapid double tap from starting the Twitter sign-in twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConnectTwitterClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ConnectSnsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Both listeners are set to null, so the views stop reaching the fragment even if
        // something still holds them.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        connectTwitterButtonView.setOnClickListener(null);
        connectTwitterButtonView = null;
    }
}
