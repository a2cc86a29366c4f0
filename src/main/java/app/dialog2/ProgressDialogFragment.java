/*
 * Modal progress dialog showing an image that spins without end. The animator is started when the
 * dialog is built and ended when it is dismissed. show first removes any fragment already
 * registered under the same tag, then shows this one through a DialogResultWrapper around the
 * manager.
 */
package app.dialog2;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util3.WindowSizeHelper;

import jp.quameto.anitrip.R;

import app.fragment.DialogResultWrapper;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Non-null only between onCreateDialog and onDismiss.
     */
    private ObjectAnimator rotationAnimator = null;

    @NonNull
    public static ProgressDialogFragment newInstance(@NonNull String message) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(createArguments(message));
        return fragment;
    }

    @NonNull
    public static Bundle createArguments(@NonNull String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("message", message);
        return bundle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.TutorialDialogTheme);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_process_progress);

        WindowSizeHelper.setDialogWidth(dialog, getActivity(), R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);

        ImageView progressImageView = dialog.findViewById(R.id.progressImageView);

        // One full turn every 800 ms, repeated indefinitely; a null interpolator makes the
        // rotation linear.
        rotationAnimator = ObjectAnimator.ofFloat(progressImageView, "rotation", 0f, 360f);
        rotationAnimator.setDuration(800);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setInterpolator(null);
        rotationAnimator.start();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (rotationAnimator != null) {
            if (rotationAnimator.isRunning()) {
                rotationAnimator.end();
            }
        }
        rotationAnimator = null;
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager returns without showing anything.
        if (manager == null) return;

        FragmentTransaction transactionForRemoveAll = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            // Removal happens only for a non-null tag, in its own committed transaction before the
            // new show.
            if (tag != null) {
                transactionForRemoveAll.remove(fragment);
                transactionForRemoveAll.commit();
            }
        }

        super.show(new DialogResultWrapper(manager), tag);
    }
}
