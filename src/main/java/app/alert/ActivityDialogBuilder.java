/*
 * Builds and shows, through AlertDialog2's builder, a network error dialog with a retry and a
 * close button. Retry calls invalidate on the Invalidatable given at construction, which is held
 * weakly, and close just dismisses.
 */
package app.alert;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import app.ui.Invalidatable;

import jp.quameto.anitrip.R;

/**
 * The network error dialog of a screen: retry invalidates the screen so it loads again.
 */
public class ActivityDialogBuilder {

    private final Activity activity;
    /**
     * Held weakly, so an open dialog does not keep the screen in memory; a null screen gives an
     * empty reference, and retry then does nothing.
     */
    @NonNull
    private final WeakReference<Invalidatable> invalidatableRef;

    public ActivityDialogBuilder(Activity activity, @Nullable Invalidatable invalidatable) {
        this.activity = activity;
        this.invalidatableRef = new WeakReference<>(invalidatable);
    }

    private void onRetryClicked(DialogInterface dialog, int which) {
        Invalidatable invalidatable = invalidatableRef.get();
        if (invalidatable != null) {
            invalidatable.invalidate();
        }
    }

    @NonNull
    public AlertDialog2 show() {
        // The negative button gets no listener, so it only closes the dialog.
        return new AlertDialog2.AlertDialogBuilder(activity)
                .setTitle(R.string.dialog_network_error_title)
                .setMessage(R.string.dialog_network_error_message)
                .setPositiveButton(R.string.button_retry, this::onRetryClicked)
                .setNegativeButton(R.string.button_common_close, null)
                .show();
    }
}
