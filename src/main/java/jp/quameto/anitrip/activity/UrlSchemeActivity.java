/*
 * Handles VIEW intents from the app's URL scheme. It needs a logged-in user, takes the target
 * behavior and the id and code parameters from the URI, and submits them as a serial code. Bad
 * input shows the illegal-parameter dialog, and dismissing the dialog goes back to the startup
 * screen.
 */
package jp.quameto.anitrip.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;

import app.util3.UrlSchemeHelper;

import app.util.ToastUtils;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

public class UrlSchemeActivity extends SerialCodeActivity {

    /**
     * Called when the serial-code flow or the illegal-parameter dialog is dismissed. It returns to
     * startup instead of just closing.
     */
    @Override
    public void dismiss() {
        openStartupActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 縦画面に固定
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            // 固定できない場合はそのまま続行
        }

        Intent intent = getIntent();
        String action = intent.getAction();

        // Without a login no code can be submitted, so the user is sent to the startup screen.
        if (!ButaimeguriApplication.isLoggedIn()) {
            ToastUtils.showShortToast(this, R.string.toast_urlscheme_nowhere_account);
            openStartupActivity();
            return;
        } else if (!Intent.ACTION_VIEW.equals(action)) {
            return;
        }

        Uri uri = intent.getData();

        String behavior = UrlSchemeHelper.extractSchemeTarget(uri);
        // An empty target means the URI names no known behavior. This activity serves as both the
        // context and the listener of the dialog.
        if (behavior.isEmpty()) {
            UrlSchemeHelper.showIllegalParamDialog(this, this);
            return;
        }

        // The parsed params bundle carries isUrlOk, id and code.
        BaseBundle bundle = UrlSchemeHelper.parseSchemeParams(uri.toString()).getExtras();
        if (bundle == null) {
            return;
        }

        if (!bundle.getBoolean("isUrlOk")) {
            UrlSchemeHelper.showIllegalParamDialog(this, this);
            return;
        }
        int id = bundle.getInt("id");
        // A missing code becomes "".
        String code = bundle.getString("code", "");
        submitSerialCode(id, code, behavior);
    }

    public void openStartupActivity() {
        // When this activity is the root of its task there is no earlier screen to go back to, so
        // the startup screen is started in a new task before this one finishes.
        if (isTaskRoot()) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), StartupActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
        finish();
    }
}
