package app.dialog;

import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * Receives the result of a dialog shown for a result; found by ListenerResolver.
 */
public interface ActivityResultReceiver {
    void onDialogResult(int requestCode, int resultCode, @Nullable Intent data);
}
