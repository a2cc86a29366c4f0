/*
 * Converts dp to pixels, and sets or clears the keep-screen-on window flag for a dialog or for a
 * fragment's activity. When no window can be reached, the methods log an error and do nothing, so
 * calls made while a fragment has no activity are ignored.
 */
package app.util;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import jp.quameto.anitrip.fragment.BaseFragment;

public class ScreenUtils {
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5, which becomes 28.
        return (int) (dp * displayMetrics.density + .5f);
    }

    public static void keepScreenOn(@NonNull Dialog dialog) {
        if (dialog.getWindow() == null) {
            Logger.error("ScreenUtils", "cannot keepScreenOn. getWindow" + dialog.getWindow());
            return;
        }
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void keepScreenOn(@NonNull BaseFragment fragment) {
        if (fragment.getActivity() == null
                || fragment.getActivity().getWindow() == null) {
            Logger.error("ScreenUtils", "cannot keepScreenOn." +
                    " getActivity" + fragment.getActivity());
            return;
        }
        fragment.getActivity().getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
    }

    /**
     * Accepts any Fragment, while keepScreenOn takes a BaseFragment. Both act on the same activity
     * window flag, so this clears it no matter which call set it.
     */
    public static void releaseScreenOn(@NonNull Fragment fragment) {
        if (fragment.getActivity() == null
                || fragment.getActivity().getWindow() == null) {
            Logger.error("ScreenUtils", "cannot releaseScreenOn." +
                    " getActivity" + fragment.getActivity());
            return;
        }
        fragment.getActivity().getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
    }
}
