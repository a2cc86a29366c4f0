/*
 * Shows a list of strings in a dialog and reports the tapped index. The items and an optional
 * extra Bundle travel in the fragment arguments built by makeArgs, so they survive re-creation.
 * onCreateDialog hands the items and the click listener to an AlertDialog. On a click the listener
 * looks up the receiver again, trying the target fragment, then the parent fragment, then the
 * activity.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * A list of choices. The chosen index goes to the target fragment (or the parent fragment, or the
 * activity) through ChoiceListener, with the request code the dialog was shown with.
 */
public class BaseOnClickDialogFragment extends DialogFragment {

    public interface ChoiceListener {
        void onChoiceSelected(int requestCode, @NonNull BaseOnClickDialogFragment dialog, int which);
    }

    private static final String ARG_ITEMS = "items";
    private static final String ARG_EXTRA = "extra";

    @NonNull
    public static Bundle makeArgs(@NonNull List<String> items) {
        // The list is copied into an array in the same order.
        return makeArgs(items.toArray(new String[0]));
    }

    @NonNull
    public static Bundle makeArgs(@NonNull String[] items) {
        return makeArgs(items, null);
    }

    /**
     * extra comes back through getExtra() when a choice is made.
     */
    @NonNull
    public static Bundle makeArgs(@NonNull String[] items, @Nullable Bundle extra) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_ITEMS, items);
        args.putBundle(ARG_EXTRA, extra);
        return args;
    }

    @Nullable
    public String[] getItems() {
        Bundle args = getArguments();
        // Null when no arguments were set or when they lack the items key.
        return args != null ? args.getStringArray(ARG_ITEMS) : null;
    }

    @Nullable
    public Bundle getExtra() {
        Bundle args = getArguments();
        return args != null ? args.getBundle(ARG_EXTRA) : null;
    }

    @Nullable
    private ChoiceListener resolveListener() {
        // Resolved at click time rather than stored, so a re-created receiver is still found; the
        // first match wins, and when none matches the choice is dropped.
        Fragment fragment = getTargetFragment();
        if (fragment instanceof ChoiceListener) {
            return (ChoiceListener) fragment;
        }
        fragment = getParentFragment();
        if (fragment instanceof ChoiceListener) {
            return (ChoiceListener) fragment;
        }
        if (getActivity() instanceof ChoiceListener) {
            return (ChoiceListener) getActivity();
        }
        return null;
    }

    /**
     * The listener run when an item is clicked; by default it reports the choice.
     */
    @NonNull
    protected DialogInterface.OnClickListener createClickListener() {
        // A subclass that overrides this replaces the reporting, since only ChoiceClickListener
        // calls resolveListener.
        return new ChoiceClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setItems(getItems(), createClickListener())
                .create();
    }

    private static final class ChoiceClickListener extends WeakDialogHolder<BaseOnClickDialogFragment> {
        ChoiceClickListener(@NonNull BaseOnClickDialogFragment dialogFragment) {
            super(dialogFragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            BaseOnClickDialogFragment fragment = getDialogFragment();
            // Null once the fragment has been collected, and the click is then ignored.
            if (fragment == null) {
                return;
            }
            ChoiceListener listener = fragment.resolveListener();
            if (listener != null) {
                // Passes the fragment itself, so the receiver can read getExtra() and getItems().
                listener.onChoiceSelected(fragment.getTargetRequestCode(), fragment, which);
            }
        }
    }
}
