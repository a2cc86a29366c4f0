package app.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alert.AlertDialog2;

/**
 * One-line message dialogs.
 */
public class MessageDialogs {

    /** Shows the message with an OK button that just closes it. */
    public static void showAlert(@NonNull Context context, @Nullable String message) {
        new AlertDialog2.AlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
