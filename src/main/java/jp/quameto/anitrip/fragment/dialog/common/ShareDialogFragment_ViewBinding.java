/*
 * Connects the four button fields of ShareDialogFragment to views found in the dialog, and clears
 * them again. ButterKnife.bind creates this object and returns it as the fragment's Unbinder.
 */
package jp.quameto.anitrip.fragment.dialog.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class ShareDialogFragment_ViewBinding implements Unbinder {
    private ShareDialogFragment target;

    @UiThread
    public ShareDialogFragment_ViewBinding(ShareDialogFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException, naming the field, when the id is
        // missing or the view is not of the given class.
        target.postFacebookImageButton = Utils.findRequiredViewAsType(source, R.id.postFacebookImageButton, "field 'postFacebookImageButton'", ImageButton.class);
        target.postTwitterImageButton = Utils.findRequiredViewAsType(source, R.id.postTwitterImageButton, "field 'postTwitterImageButton'", ImageButton.class);
        target.copyClipboardImageButton = Utils.findRequiredViewAsType(source, R.id.copyClipboardImageButton, "field 'copyClipboardImageButton'", ImageButton.class);
        target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirmButton, "field 'confirmButton'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareDialogFragment target = this.target;
        // target is cleared on the first call before the fields are nulled, so a second unbind
        // throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.postFacebookImageButton = null;
        target.postTwitterImageButton = null;
        target.copyClipboardImageButton = null;
        target.confirmButton = null;
    }
}
