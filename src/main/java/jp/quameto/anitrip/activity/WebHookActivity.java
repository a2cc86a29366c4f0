/*
 * Handles a scanned barcode URL. If the URL contains a recognized webhook URL, the activity
 * fetches it after one second with jsonrequest=1 and submits the behavior, code and id from the
 * reply as a serial code. Otherwise it opens the URL in QrCodeOpenUrlActivity after one second.
 * onPause cancels both delayed actions, and the paused flag is shared with the timer thread.
 */
package jp.quameto.anitrip.activity;

import factory.LoaderFactory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import app.util.UrlRouter;

import com.android.volley.Request;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.quameto.anitrip.AppConstants;
import jp.quameto.anitrip.ButaimeguriApplication;

import org.json.JSONObject;

public class WebHookActivity extends SerialCodeActivity {

    /**
     * One loader for the whole activity. onCreate attaches its listener and callback, and
     * onDestroy cancels its requests.
     */
    private final LoaderHelper loaderHelper = LoaderFactory.getFactory().getDefaultLoaderHelper();

    /* Activityのライフサイクル状態を参照するのに使う */
    public final AtomicBoolean paused = new AtomicBoolean(false);

    private Handler handler;
    private Timer timer;
    private Runnable pendingRunnable;

    /**
     * Expects a reply shaped like {"data": {"behavior", "code", "id"}}.
     */
    private final LoaderHelper.LoaderCallback callback = new LoaderHelper.LoaderCallback() {
        @Override
        public void onSuccess(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull JSONObject json) {
            try {
                JSONObject data = json.getJSONObject("data");
                String behavior = data.getString("behavior");
                String code = data.getString("code");
                int siteId = data.getInt("id");
                submitSerialCode(siteId, code, behavior);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void onError(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull Exception ex) {
        }

        // 検査例外をそのまま呼び出し元へ投げ直す
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable is thrown as it is
            // while the compiler treats it as unchecked.
            throw (T) thrown;
        }
    };

    private void sendBehaviorRequest(String webHookUrl) {
        // "&jsonrequest=1" starts with '&', so it joins the query string already in the URL.
        // A null query leaves the URL as it is (an empty one would append a stray '?').
        loaderHelper.getRaw(webHookUrl + "&jsonrequest=1", null);
    }

    /**
     * 1秒後、一時停止していなければQRコードのURLを開く
     */
    private void scheduleQrOpen(@NonNull String barcodeUrl) {
        // Timer(false) runs the task on a separate non-daemon thread after 1000 ms.
        timer = new Timer(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked when the task fires, so a pause that happens after scheduling also stops
                // the launch.
                if (!paused.get()) {
                    Intent intent = new Intent();
                    intent.setClassName(getPackageName(), QrCodeOpenUrlActivity.class.getName());
                    intent.putExtra("qr_code_url", barcodeUrl);
                    WebHookActivity.this.startActivityForResult(intent, 43522);
                }
            }
        }, 1000);
    }

    protected void handleBarcodeUrl(@NonNull String barcodeUrl) {
        List<String> urls = UrlRouter.extractUrls(barcodeUrl);
        // A string with no URLs in it is opened as a plain URL.
        if (urls.size() <= 0) {
            scheduleQrOpen(barcodeUrl);
            return;
        }

        // WebHook用のURLを探す
        String webHookUrl = UrlRouter.findButaiMeguriUrl(urls);
        // An empty result means no webhook URL was found, so the string is opened as a plain URL.
        if (webHookUrl.isEmpty()) {
            scheduleQrOpen(barcodeUrl);
            return;
        }

        if (ButaimeguriApplication.getApiServer() == AppConstants.ApiServer.Stage) {
            // On the staging server the first "barcode.tourapp" is replaced with "stg.tourapp".
            webHookUrl = webHookUrl.replaceFirst("barcode.tourapp", "stg.tourapp");
        }

        // 1秒後にリクエストを送信し、onPauseでキャンセルする
        final String finalWebHookUrl = webHookUrl;
        // Kept in a field so that onPause can remove it from the handler.
        pendingRunnable = () -> sendBehaviorRequest(finalWebHookUrl);
        handler.postDelayed(pendingRunnable, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loaderHelper.setListener(callback);
        loaderHelper.setCallback(new ActivityLoaderHelper(this, "WebHookActivity"));

        // Must exist before handleBarcodeUrl, which posts the delayed request to it.
        handler = new Handler();

        Intent intent = getIntent();
        if (intent != null) {
            String barcodeUrl = intent.getStringExtra("barcode_url");
            if (barcodeUrl != null) {
                handleBarcodeUrl(barcodeUrl);
            }
        }
    }

    @Override
    public void onDestroy() {
        loaderHelper.cancelAll();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Set before the cancelling below, so a timer task that is already running sees the pause.
        paused.set(true);

        if (handler != null) {
            // Drops the pending request. onResume creates a fresh handler but does not post the
            // request again.
            handler.removeCallbacks(pendingRunnable);
            handler = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        paused.set(false);
        // A new handler for later posts, since onPause set the old one to null.
        handler = new Handler();

        super.onResume();
    }
}
