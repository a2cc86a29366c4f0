/*
 * Handles the app's custom-scheme links. extractSchemeTarget picks the second path segment out of
 * a link. parseSchemeParams turns the query string into an Intent whose isUrlOk extra says whether
 * both id and code were present. showIllegalParamDialog shows an error dialog and reports its
 * closing to a DialogCallback, whether it closes by button or by cancel.
 */
package app.util3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.alert.AlertDialog2;
import app.ui.DialogCallback;
import app.util.Logger;
import app.util.UrlRouter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quameto.anitrip.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlSchemeHelper {

    @NonNull
    public static String extractSchemeTarget(@NonNull Uri uri) {
        String pattern = "^butaimeguri:\\/\\/([^/]+)\\/([^/]+)\\/?\\?(.*)$";
        String target = uri.toString();

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(target);

        // 一致しない場合は空文字
        String action = "";

        if (m.find()) {
            action = m.group(2);
        }

        return action;
    }

    @NonNull
    public static Intent parseSchemeParams(@NonNull String paramsString) {
        Intent intent = new Intent();

        JSONObject params;
        try {
            // A parse failure returns early with isUrlOk false and no other extras.
            params = UrlRouter.parseQueryString(paramsString);
        } catch (JSONException e) {
            Logger.error("UrlSchemeHelper", "Bind Json exception: " + e.toString());
            intent.putExtra("isUrlOk", false);

            return intent;
        }

        // isNull is true both for absent keys and for explicit JSON nulls, so either case marks
        // the URL as not OK.
        if (params == null
                || params.isNull("id")
                || params.isNull("code")) {
            intent.putExtra("isUrlOk", false);
        } else {
            intent.putExtra("isUrlOk", true);
            intent.putExtra("code", params.optString("code"));
            // optInt yields 0 when id is not numeric, so isUrlOk can be true with id 0.
            intent.putExtra("id", params.optInt("id"));
        }

        return intent;
    }

    private static void onOkClicked(DialogCallback callback, DialogInterface dialog, int which) {
        // Dismisses the dialog before notifying the callback.
        dialog.dismiss();
        callback.dismiss();
    }

    /**
     * Cancelling also reaches dismiss, so the callback runs however the dialog ends.
     */
    private static void onCancelled(DialogCallback callback, DialogInterface dialogInterface) {
        callback.dismiss();
    }

    public static void showIllegalParamDialog(
            @NonNull Activity activity,
            @NonNull DialogCallback callback) {
        new AlertDialog2.AlertDialogBuilder(activity)
                .setTitle(R.string.dialog_network_error_title)
                .setMessage(R.string.toast_urlscheme_illegal_parameter)
                .setNegativeButton(R.string.button_common_close,
                        (dialog, which) -> onOkClicked(callback, dialog, which)
                )
                .setOnCancelListener(dialogInterface -> onCancelled(callback, dialogInterface))
                .create()
                .show();
    }
}
