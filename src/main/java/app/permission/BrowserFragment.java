/*
 * Shows a web page in a WebView with back, forward and reload buttons, and sends links that ask
 * for a new window to other activities or to external apps. onCreateView reads the start URL and a
 * callback URL from the arguments and builds the view once. It then hands off to setupWebView,
 * which installs the chrome client and a RedirectWebViewClient. That client calls back into the
 * fragment to save cookies, refresh the buttons, report page captions to the weakly held listener
 * and open custom-scheme links. For one second after each reload, invalidate blocks those
 * custom-scheme links through suppressRedirect and a Timer.
 */
package app.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ui.Invalidatable;

import app.user.AnalyticsEvents;

import app.util.CookieUtils;
import app.util.Logger;
import app.util.UrlRouter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.WebHookActivity;
import jp.quameto.anitrip.activity.WebViewActivity;
import jp.quameto.anitrip.fragment.DownloadBaseFragment;

import listener.StringCallback;

public class BrowserFragment extends DownloadBaseFragment implements Invalidatable {
    static final String TAG = BrowserFragment.class.getName();

    /**
     * Held weakly, so get() can return null once the listener is gone, and the reader in
     * RedirectWebViewClient checks for that; setCallback replaces the whole reference.
     */
    @NonNull
    WeakReference<StringCallback> listenerRef = new WeakReference<>(null);

    private WebView webView = null;
    private String url = null;
    /**
     * Prefix that marks the page whose arrival ends the flow; RedirectWebViewClient reads it, and
     * null means no URL ever matches.
     */
    String callbackUrl = null;
    private View rootView = null;
    private ProgressBar progressBar = null;
    private Button undoButton = null;
    private Button redoButton = null;

    /**
     * True for one second after invalidate; it is set on the UI thread and cleared on the Timer
     * thread by SuppressResetTask, hence atomic.
     */
    final AtomicBoolean suppressRedirect = new AtomicBoolean(false);

    private final WebChromeClient chromeClient = new WebChromeClient() {
        // Returns true only when an external app was started for linkUrl. A null context, a null
        // or empty URL, a web-hook URL (sent to WebHookActivity under the barcode_url extra) and a
        // URL no app can view all give false.
        private boolean openUrl(Context context, String linkUrl) {
            if (context == null) {
                return false;
            }
            if (linkUrl != null && !linkUrl.isEmpty()) {
                if (isWebHookUrl(linkUrl)) {
                    Intent intent = new Intent();
                    intent.setClassName(getActivity().getPackageName(), WebHookActivity.class.getName());
                    intent.putExtra("barcode_url", linkUrl);
                    startActivity(intent);
                    return false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                    // The intent is started from the application context, which is not an
                    // activity, so it needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Context context = getActivity() .getApplicationContext();
            WebView.HitTestResult result = view.getHitTestResult();
            // For an image wrapped in a link, getExtra would give the image source rather than the
            // link, so this case asks the page for the href.
            if(result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // The link target of an image anchor arrives asynchronously in the message data
                Handler handler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        String url = msg.getData() .getString("url");
                        openUrl(context, url);
                    }
                };
                // The no-argument Handler is bound to the calling thread's looper, so
                // handleMessage and openUrl run back on this thread once requestFocusNodeHref
                // fills in the message.
                Message message = handler.obtainMessage();
                view.requestFocusNodeHref(message);
            } else {
                String url = result.getExtra();
                openUrl(context, url);
            }
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Any progress below 100 shows the bar and 100 hides it; before setupWebView has found
            // the bar nothing happens.
            if (newProgress == 100) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private final WebViewClient webViewClient = new RedirectWebViewClient(this);

    /**
     * Opens a custom-scheme URI in a new WebViewActivity, unless invalidate ran within the last
     * second; then the request is only logged and dropped.
     */
    final void openInWebViewActivity(@NonNull Uri uri) {
        if (suppressRedirect.get()) {
            // suppress redirect after invalidate.
            Logger.info(TAG, "Suppress redirecting after reloading to meguri Butaimeguri Url.");
            return;
        }
        WebViewActivity.open(getActivity(), uri.toString(), AnalyticsEvents.EventSource.WebView);
    }

    /**
     * An inner class so it can reach its fragment's updateNavButtons and saveCookies; a subclass
     * must bind an outer instance, as RedirectWebViewClient does with fragment.super().
     */
    class HistoryWebViewClient extends WebViewClient
    {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            // Runs on every history change and keeps the back and forward buttons in step with
            // what the WebView can do.
            updateNavButtons();
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            updateNavButtons();
            if (url != null) {
                // The cookies of each finished page are persisted; saveCookies itself skips the
                // custom scheme.
                saveCookies(Uri.parse(url));
            }
            super.onPageFinished(view, url);
        }
    }

    private void setupWebView(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        webView = (WebView)  v.findViewById(R.id.webview);
        // Clients and restored cookies are in place before loadUrl, so the first request already
        // carries the cookies and its events reach the clients.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        CookieUtils.restoreCookies(getActivity().getApplicationContext(), webView);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        // Required for onCreateWindow above to be called for new-window links.
        settings.setSupportMultipleWindows(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * True when UrlRouter pulls URLs out of the string and finds a non-empty match among them; a
     * string with no URLs gives false at once.
     */
    private boolean isWebHookUrl(@NonNull final String url) {
        List<String> urls = UrlRouter.extractUrls(url);
        if (urls.size() <= 0) {
            return false;
        }
        final String webhookUrl = UrlRouter.findButaiMeguriUrl(urls);
        return !webhookUrl.isEmpty();
    }

    /**
     * Persists cookies for uri through CookieUtils using the activity; null and custom-scheme URIs
     * are ignored.
     */
    final void saveCookies(final Uri uri) {
        if (uri == null) {
            return;
        }
        if ("butaimeguri".equals(uri.getScheme())) {
            return;
        }
        CookieUtils.saveCookies(getActivity(), uri.toString());
    }

    private final View.OnClickListener clickListener = view -> handleClick(view);

    private void handleClick(View view) {
        // Clicks that arrive before the WebView exists do nothing.
        if (webView == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.undoButton:
                goBack();
                break;
            case R.id.redoButton:
                goForward();
                break;
            case R.id.reloadButton:
                reload();
                break;
        }
    }

    /**
     * With no WebView both buttons are disabled; otherwise each one is enabled by whether the
     * history allows that step.
     */
    private void updateNavButtons() {
        if (webView == null) {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
        } else {
            undoButton.setEnabled(webView.canGoBack());
            redoButton.setEnabled(webView.canGoForward());
        }
    }

    /**
     * Returns whether a forward step was taken, and false when there is no WebView or nothing
     * ahead.
     */
    private boolean goForward() {
        if (webView == null) {
            return false;
        }
        boolean result = webView.canGoForward();
        if (result) {
            webView.goForward();
        }
        return result;
    }

    private boolean reload() {
        return reloadWebView();
    }

    /**
     * Reloads the current page, returning false only when no WebView exists yet.
     */
    private boolean reloadWebView() {
        if (webView == null) {
            return false;
        }
        webView.reload();
        return true;
    }

    /**
     * Same contract as goForward but backwards; it is public, so outside code can ask the fragment
     * to step back and learn whether it did.
     */
    public boolean goBack() {
        if (webView == null) {
            return false;
        }
        boolean result = webView.canGoBack();
        if (result) {
            webView.goBack();
        }
        return result;
    }

    /**
     * A null listener clears the callback.
     */
    public void setCallback(@Nullable StringCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private Timer timer;

    /**
     * Opens a one-second window in which custom-scheme redirects are dropped, then reloads the
     * page. The previous timer is cancelled first, so calls at 0 ms and 600 ms keep suppression
     * until 1600 ms rather than 1000 ms.
     */
    @Override
    public void invalidate() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // 1秒後にリダイレクトを有効化
        timer.schedule(new SuppressResetTask(this), 1000);
        // Set before reloadWebView, so redirects caused by the reload already see it.
        suppressRedirect.set(true);
        reloadWebView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built once; later calls return the same view with its WebView and loaded
        // page.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_main_web, container, false);
        // The arguments must be set; a missing key gives null, so either nothing is loaded or no
        // callback is ever matched.
        url = getArguments().getString("URL");
        callbackUrl = getArguments().getString("CALLBACK_URL");
        undoButton = (Button) rootView.findViewById(R.id.undoButton);
        redoButton = (Button) rootView.findViewById(R.id.redoButton);
        undoButton.setOnClickListener(clickListener);
        redoButton.setOnClickListener(clickListener);
        rootView.findViewById(R.id.reloadButton).setOnClickListener(clickListener);
        // 親アクティビティにコールバックを登録
        final FragmentActivity activity = getActivity();
        if (activity instanceof StringCallback) {
            setCallback((StringCallback) activity);
        }
        setupWebView(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the pending reset task and its Timer thread along with the view.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }
}
