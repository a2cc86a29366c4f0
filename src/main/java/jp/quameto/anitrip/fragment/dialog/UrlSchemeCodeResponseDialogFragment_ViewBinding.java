/*
 * Binds the three view fields of UrlSchemeCodeResponseDialogFragment to the dialog layout by id.
 * It forwards close-button clicks to closeButtonClick through a debouncing listener. unbind may
 * run once: it nulls the fields and detaches the listener, and a second call throws
 * IllegalStateException.
 */
package jp.quameto.anitrip.fragment.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class UrlSchemeCodeResponseDialogFragment_ViewBinding implements Unbinder {

    private UrlSchemeCodeResponseDialogFragment target;

    /**
     * Held only so unbind can remove its listener.
     */
    private View closeButtonView;

    @UiThread
    public UrlSchemeCodeResponseDialogFragment_ViewBinding(final UrlSchemeCodeResponseDialogFragment target, final View view) {
        this.target = target;

        View source = view;

        // Each lookup fails with the quoted field name if the id is absent or the view has another
        // type.
        target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.presentDialogLinearLayout, "field 'mLinearLayout'", LinearLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.serialcodeListView, "field 'mListView'", ListView.class);
        target.mBackGroundImageView = Utils.findRequiredViewAsType(source, R.id.presentCodeBackgroundImage, "field 'mBackGroundImageView'", ImageView.class);

        closeButtonView = Utils.findRequiredView(source, R.id.closeButton, "method 'closeButtonClick'");
        closeButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closeButtonClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UrlSchemeCodeResponseDialogFragment target = this.target;
        // Clearing target first makes any later unbind fail at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLinearLayout = null;
        target.mListView = null;
        target.mBackGroundImageView = null;

        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
