/*
 * Watches navigation in the fragment's WebView. Custom-scheme links go to the fragment's
 * openInWebViewActivity and mailto links go to a mail app. The first URL that starts with the
 * fragment's callback URL ends the host activity, with that URL as its result. Each finished page
 * also reports a caption to the fragment's listener. Any override that does not fully take over a
 * URL calls super, so HistoryWebViewClient still updates the buttons and saves cookies.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.util.Logger;

import listener.StringCallback;

class RedirectWebViewClient extends BrowserFragment.HistoryWebViewClient {

    final BrowserFragment fragment;

    /**
     * One-shot flag: callback detection runs from both shouldOverrideUrlLoading and onPageStarted,
     * so without it the same URL would set the result and finish the activity twice.
     */
    private boolean redirectHandled = false;

    RedirectWebViewClient(BrowserFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    private void handleCallbackUrl(@NonNull Uri uri) {
        if (redirectHandled) {
            return;
        }
        String u = uri.toString();
        // A prefix match, so with callbackUrl P a page at P followed by a query string also
        // counts; a null callbackUrl never matches.
        boolean isJumpTargetPage = u != null && fragment.callbackUrl != null && u.startsWith(fragment.callbackUrl);
        if (!isJumpTargetPage) {
            return;
        }
        // With no activity the flag stays false, so a later load of the callback URL is tried
        // again.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            Logger.error(BrowserFragment.TAG, "Activity is Null");
            return;
        }
        fragment.saveCookies(uri);
        // Hand the reached callback URL back to the caller and close once
        Intent intent = new Intent();
        intent.putExtra("RESULT_URL", u);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        redirectHandled = true;
    }

    private boolean openMailto(@NonNull Uri uri, @NonNull Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app is installed; nothing to open.
        }
        // Always true, so the WebView never loads the mailto URL itself, even when no app could
        // take it.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        StringCallback listener = fragment.listenerRef.get();
        if (listener != null && view != null) {
            String webTitle = view.getTitle();
            String caption = null;
            // A missing title or URL, or a title that contains the URL or sits inside it, gives a
            // null caption; for example, a title equal to the URL is never shown.
            if (webTitle == null || url == null || webTitle.isEmpty() || url.isEmpty()) {
                caption = null;
            } else if (webTitle.contains(url) || url.contains(webTitle)) {
                caption = null;
            } else {
                caption = webTitle;
            }
            listener.onValue(caption);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug(BrowserFragment.TAG, "onPageStarted() url=" + url);
        if (url == null) {
            super.onPageStarted(view, null, favicon);
            return;
        }
        // Callback detection here also catches URLs reached without shouldOverrideUrlLoading, such
        // as the start URL passed to loadUrl.
        Uri uri = Uri.parse(url);
        // Custom-scheme loads return before callback detection and before super.
        if ("butaimeguri".equals(uri.getScheme())) {
            return;
        }

        // コールバック（成功）ページ遷移検知
        handleCallbackUrl(uri);

        super.onPageStarted(view, url, favicon);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            Uri uri = Uri.parse(url);
            if ("butaimeguri".equals(uri.getScheme())) {
                fragment.openInWebViewActivity(uri);
                return true;
            }
            if (url.startsWith("mailto:")) {
                return openMailto(uri, fragment.getContext());
            }

            // コールバック（成功）ページ遷移検知
            handleCallbackUrl(uri);

        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request == null) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        Uri uri = request.getUrl();
        if ("butaimeguri".equals(uri.getScheme())) {
            fragment.openInWebViewActivity(uri);
            return true;
        }
        String url = uri.toString();
        if (url.startsWith("mailto:")) {
            return openMailto(uri, fragment.getContext());
        }

        // コールバック（成功）ページ遷移検知
        handleCallbackUrl(uri);

        return super.shouldOverrideUrlLoading(view, request);
    }
}
