/*
 * Binds mStepIcon of ConfirmNotificationFragment and sends clicks on both notification buttons to
 * its single onClick, then clears all of it on unbind. ButterKnife.bind in the fragment's
 * onCreateView creates this object.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class ConfirmNotificationFragment_ViewBinding implements Unbinder {
    private ConfirmNotificationFragment target;

    private View allowNotifyView;
    private View prohibitNotifyView;

    @UiThread
    public ConfirmNotificationFragment_ViewBinding(ConfirmNotificationFragment target, View source) {
        this.target = target;

        View view;
        // The step icon must exist in the layout as an ImageView, or binding throws
        // IllegalStateException.
        target.mStepIcon = Utils.findRequiredViewAsType(source, R.id.step3Icon, "field 'mStepIcon'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.allowNotifyButton, "method 'onClick'");
        allowNotifyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam turns the clicked View into a Button and throws IllegalStateException,
                // naming doClick and onClick, if it is another type. Both listeners go through the
                // same cast.
                target.onClick(Utils.castParam(p0, "doClick", 0, "onClick", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.prohibitNotifyButton, "method 'onClick'");
        prohibitNotifyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(Utils.castParam(p0, "doClick", 0, "onClick", 0, Button.class));
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfirmNotificationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Both the field and the listeners are cleared, so the fragment holds no view after its
        // view is destroyed.
        target.mStepIcon = null;

        allowNotifyView.setOnClickListener(null);
        allowNotifyView = null;
        prohibitNotifyView.setOnClickListener(null);
        prohibitNotifyView = null;
    }
}
