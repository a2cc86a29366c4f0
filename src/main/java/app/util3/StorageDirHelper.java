/*
 * Resolves a fixed subdirectory inside the app's internal files directory. createAppCacheDir
 * returns false when it already exists.
 */
package app.util3;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

public class StorageDirHelper {
    public static File getAppCacheDir(@NonNull Context context) {
        return new File(context.getFilesDir(), "A");
    }

    public static boolean createAppCacheDir(@NonNull Context context) {
        return getAppCacheDir(context).mkdirs();
    }
}
