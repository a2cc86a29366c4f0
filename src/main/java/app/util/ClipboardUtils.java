/*
 * Copies a string to the system clipboard as a plain-text clip with an empty label, replacing the
 * current primary clip.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ClipboardUtils {
    public static void copyToClipboard(@Nullable String text, @NonNull Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("", text);
        manager.setPrimaryClip(data);
    }
}
