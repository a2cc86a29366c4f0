package jp.quameto.anitrip.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.function.BooleanSupplier;

import jp.quameto.anitrip.AppDriver;

/**
 * Waiting for the stand-in's answers with room for a busy machine (AppDriver.waitFor gives up
 * after about four seconds), and the screens the app starts.
 */
final class Waits {
    private Waits() {
    }

    static void until(String what, BooleanSupplier done) {
        until(what, done, () -> "");
    }

    private static void until(String what, BooleanSupplier done, java.util.function.Supplier<String> seen) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + seen.get());
            }
            AppDriver.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void forText(Activity activity, String text) {
        until("\"" + text + "\" on " + activity.getClass().getSimpleName(),
                () -> AppDriver.visibleTexts(activity).stream().anyMatch(t -> t.contains(text)),
                () -> "; shown: " + AppDriver.visibleTexts(activity));
    }

    /** Forgets the screens started so far. */
    static void forgetStarted() {
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** The next screen the app starts (after forgetStarted). */
    static Intent started() {
        Intent[] next = new Intent[1];
        until("a started screen", () -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null);
        return next[0];
    }
}
