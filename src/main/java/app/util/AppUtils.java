/*
 * Small app-wide helpers. One makes a random label for tests. The other checks whether the
 * installed package is built debuggable, and DateUtils uses that check to pick its month bound.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.util.Random;

public final class AppUtils {
    @NonNull
    public static String generateTestId() {
        // Draws a number from 0 to 99999 and zero-pads it to five digits, so 42 gives "test00042";
        // the same id can come up more than once.
        Random random = new Random();
        int number = random.nextInt(100000);
        return String.format("test%05d", number);
    }

    public static boolean isDebuggable(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;

        // If the app's own package is not found, the result is false instead of an exception.
        try {
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }

        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }
}
