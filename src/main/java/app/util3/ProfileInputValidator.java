/*
 * Checks the profile username and self-introduction in turn and stops at the first failure. On
 * failure it shows one alert with an OK button, built from the fragment's activity, and returns
 * false. A username must be non-empty and at most 15 chars; the self-introduction may be null or
 * up to 200 chars.
 */
package app.util3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.alert.AlertDialog2;

import jp.quameto.anitrip.R;

public class ProfileInputValidator {

    public static boolean validateProfileInput(
            @Nullable String username,
            @Nullable String selfIntroduction,
            @NonNull Fragment fragment) {
        String text_ok = fragment.getString(R.string.button_common_ok);

        if (username == null || username.isEmpty()) {
            new AlertDialog2.AlertDialogBuilder(fragment.getActivity())
                    .setMessage(fragment.getString(R.string.dialog_error_message_name_empty))
                    .setPositiveButton(text_ok, null)
                    .setCancelable(true)
                    .create()
                    .show();

            return false;
        }

        // length() counts UTF-16 units, so characters outside the BMP count as two. Example: a
        // 16-unit name fails here with the name_max message.
        if (username.length() > 15) {
            new AlertDialog2.AlertDialogBuilder(fragment.getActivity())
                    .setMessage(fragment.getString(R.string.dialog_error_message_name_max))
                    .setPositiveButton(text_ok, null)
                    .setCancelable(true)
                    .create()
                    .show();

            return false;
        }

        // A null self-introduction passes, and exactly 200 units is still accepted.
        if (selfIntroduction != null && selfIntroduction.length() > 200) {
            new AlertDialog2.AlertDialogBuilder(fragment.getActivity())
                    .setMessage(fragment.getString(R.string.dialog_error_message_self_introduction_max))
                    .setPositiveButton(text_ok, null)
                    .setCancelable(true)
                    .create()
                    .show();

            return false;
        }

        return true;
    }
}
