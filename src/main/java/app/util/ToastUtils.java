/*
 * Shows toasts and records each one in the SpotState singleton. setSpotId stores the start time
 * and setMode stores the expected display length in milliseconds: 2000 for short, 3500 for long.
 * The immediate show methods update that record without reading it. showToastDelayed reads it and
 * waits until the previous toast should have ended.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.user.SpotState;

public final class ToastUtils {
    private static void showToastRes(@NonNull Context context, int resId, int duration) {
        String text = context.getResources().getString(resId);
        showToastText(context, text, duration);
    }

    private static void showToastText(@NonNull Context context, @NonNull CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
        SpotState spotState = SpotState.getInstance();
        spotState.setSpotId(System.currentTimeMillis());
        // Duration 0 is Toast.LENGTH_SHORT; any other value counts as long.
        spotState.setMode((duration == 0 ? 2000 : 3500));
    }

    public static void showToastDelayed(@NonNull Handler handler,
                                        @NonNull Toast toast) {
        final Toast toast0 = toast;
        int mode = toast0.getDuration();
        long delay;
        SpotState spotState = SpotState.getInstance();
        long durationForContinuous = System.currentTimeMillis() - spotState.getSpotId();
        // If a short toast started 500 ms ago, the delay is 1500 ms. Once that window has passed,
        // the toast shows at once.
        if (durationForContinuous < spotState.getMode()) {
            delay = spotState.getMode() - durationForContinuous;
        } else {
            delay = 0;
        }
        // Stores the future start time, so another delayed toast posted before this one appears
        // waits behind it rather than behind the earlier toast.
        spotState.setSpotId(System.currentTimeMillis() + delay);
        spotState.setMode((mode == 0 ? 2000 : 3500));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the thread of the handler's looper.
                toast0.show();
            }
        }, delay);
    }

    public static void showLongToast(@NonNull Context context, int id) {
        showToastRes(context, id, Toast.LENGTH_LONG);
    }

    public static void showLongToast(@NonNull Context context, @NonNull CharSequence message) {
        showToastText(context, message, Toast.LENGTH_LONG);
    }

    public static void showShortToast(@NonNull Context context, int id) {
        showToastRes(context, id, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(@NonNull Context context, @NonNull CharSequence message) {
        showToastText(context, message, Toast.LENGTH_SHORT);
    }
}
