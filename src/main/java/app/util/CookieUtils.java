/*
 * Moves the login session between the WebView cookie store and CookieSessionManager. saveCookies
 * copies the cookies for a page into the manager, keyed by the URL's host. restoreCookies wipes
 * the WebView store and writes back the single cookie the manager returns for the API server.
 */
package app.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import app.user.CookieSessionManager;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;

import jp.quameto.anitrip.ButaimeguriApplication;

public class CookieUtils {
    public static void saveCookies(Context context, String url) {
        if (url == null) return;
        try {
            URL u = new URL(url);
            String cookieString = CookieManager.getInstance().getCookie(url);
            // A null URL, no cookies, or a malformed URL each return without touching the manager.
            if (cookieString == null) return;

            String sep = ";";
            // Splitting on ";" alone keeps the space after each separator, so "a=1; b=2" becomes
            // "a=1" and " b=2".
            String[] cs = cookieString.split(sep);

            CookieSessionManager sessionManager = CookieSessionManager.getInstance(context);
            if (sessionManager != null) {
                sessionManager.setCookies(u.getHost(), cs);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static void restoreCookies(Context installContext, WebView mWebView) {
        final CookieSessionManager sessionManager = CookieSessionManager.getInstance(installContext);
        CookieSyncManager syncManager = CookieSyncManager.createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        HttpCookie cookie = sessionManager.getCookie();

        cookieManager.setAcceptCookie(true);
        // Clearing and syncing before the cookie is set means the WebView afterwards holds only
        // the restored session cookie, or nothing when the manager has none.
        cookieManager.removeAllCookie();
        syncManager.sync();
        if (cookie != null) {
            // Set for the API server, whose pages the WebView shows with the same session.
            cookieManager.setCookie(ButaimeguriApplication.getBaseApiUrl(),  cookie.getName() + "=" + cookie.getValue());
            syncManager.sync();
        }
    }
}
