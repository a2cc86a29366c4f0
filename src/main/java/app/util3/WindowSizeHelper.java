/*
 * Sizes a dialog window or a view to the smaller of a maximum width and the screen width minus a
 * margin on each side. The two int parameters are passed to getDimensionPixelSize, so they are
 * dimension resource ids, and 0 is treated as unset.
 */
package app.util3;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

public class WindowSizeHelper {
    public static void setDialogWidth(
            @Nullable Dialog dialog,
            @Nullable Activity activity,
            int minWidthDp, int marginDp) {
        // Any null input or zero resource id returns without changing anything.
        if (dialog == null
                || activity == null
                || minWidthDp == 0
                || marginDp == 0) {
            return;
        }

        if (dialog.getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        int maxWidth = activity.getResources().getDimensionPixelSize(minWidthDp);
        int margin = activity.getResources().getDimensionPixelSize(marginDp);

        // Example: screen width 1080 px, margin 48 px and max 900 px give min(1080-96, 900) = 900.
        params.width = Math.min(screenSize.x - (margin * 2), maxWidth);
        // Window margins are zeroed so that only the computed width decides how the dialog is laid
        // out.
        params.horizontalMargin = 0.0f;
        params.verticalMargin = 0.0f;

        dialog.getWindow().setAttributes(params);
    }

    public static void setViewWidth(
            @Nullable ViewGroup view,
            @Nullable Activity activity,
            int minWidthDp, int marginDp) {
        if (view == null
                || activity == null
                || minWidthDp == 0
                || marginDp == 0) {
            return;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();

        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        int maxWidth = activity.getResources().getDimensionPixelSize(minWidthDp);
        int margin = activity.getResources().getDimensionPixelSize(marginDp);

        // Same width rule as setDialogWidth; only the width of the view's existing layout params
        // is changed.
        params.width = Math.min(screenSize.x - (margin * 2), maxWidth);

        view.setLayoutParams(params);
    }
}
