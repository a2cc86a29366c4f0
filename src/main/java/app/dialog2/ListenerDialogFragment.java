/*
 * Base class for dialogs that report events to a listener found at call time. The target fragment
 * is tried first, then the parent fragment, then the host activity, and the first that implements
 * DialogEventListener is used. Both notify methods throw UnsupportedOperationException when none
 * of the three implements it.
 */
package app.dialog2;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ListenerDialogFragment extends DialogFragment {
    public interface DialogEventListener {
        void onAllAccepted(int requestCode);
        void onPageChanged(int requestCode, int page);
    }

    protected void notifyAllAccepted(int requestCode) {
        DialogEventListener listener = getListener();
        if (listener == null) {
            throw new UnsupportedOperationException("IDialogEventListener could not be found.");
        }
        listener.onAllAccepted(requestCode);
    }

    protected void notifyPageChanged(int requestCode, int page) {
        DialogEventListener listener = getListener();
        if (listener == null) {
            throw new UnsupportedOperationException("IDialogEventListener could not be found.");
        }
        listener.onPageChanged(requestCode, page);
    }

    @Nullable
    protected DialogEventListener getListener() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof DialogEventListener) {
            return (DialogEventListener)targetFragment;
        }
        targetFragment = getParentFragment();
        if (targetFragment instanceof DialogEventListener) {
            return (DialogEventListener)targetFragment;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogEventListener) {
            return (DialogEventListener)activity;
        }
        return null;
    }
}
