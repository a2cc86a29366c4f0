/*
 * Finds who should receive a dialog's result by checking the dialog's target fragment, then its
 * parent fragment, then its activity. It returns the first of these that implements
 * ActivityResultReceiver, or null when none does.
 */
package app.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ListenerResolver<T extends DialogFragment> {

    @NonNull
    private final T target;

    public ListenerResolver(@NonNull T target) {
        this.target = target;
    }

    @Nullable
    public ActivityResultReceiver resolve() {
        // The target fragment is checked first, so it wins even when the parent or the activity
        // also implements the interface.
        Fragment fragment = target.getTargetFragment();
        if (fragment instanceof ActivityResultReceiver) {
            return (ActivityResultReceiver) fragment;
        }

        fragment = target.getParentFragment();
        if (fragment instanceof ActivityResultReceiver) {
            return (ActivityResultReceiver) fragment;
        }

        FragmentActivity activity = target.getActivity();
        if (activity instanceof ActivityResultReceiver) {
            return (ActivityResultReceiver) activity;
        }

        return null;
    }
}
