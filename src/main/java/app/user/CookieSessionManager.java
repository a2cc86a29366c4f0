/*
 * Keeps one API session cookie, named connect.sid, both in memory and in private SharedPreferences
 * so that it outlives the process. Cookies arrive either as raw name=value strings through
 * setCookies or as a CookieStore through importCookies. Both paths go through storeCookies, which
 * accepts a cookie only while none is held. The constructor rebuilds the saved value into a cookie
 * for the API server's domain, and buildCookieStore seeds a new process-wide CookieManager with
 * it.
 */
package app.user;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.toolbox.HurlStack;

import app.util.Logger;
import app.util3.CookieAwareHurlStack;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jp.quameto.anitrip.ButaimeguriApplication;

public class CookieSessionManager {
    private static final String TAG = "d7.k";

    private final Context context;
    private HttpCookie sessionCookie;

    /**
     * The manager is held weakly, so it can be collected once no caller keeps it; getInstance then
     * builds a new one, which reloads the cookie from preferences.
     */
    private static Reference<CookieSessionManager> instance =
        new WeakReference<>(null);

    private CookieSessionManager(Context context) {
        this.context = context;
        loadSessionCookie(context);
    }

    /**
     * Returns null only when no live instance exists and no context is given to build one.
     */
    public static synchronized CookieSessionManager getInstance(@Nullable Context context) {
        CookieSessionManager manager = instance.get();
        if (manager == null) {
            if (context == null) {
                return null;
            }

            ReferenceQueue<CookieSessionManager> queue = new ReferenceQueue<>();
            manager = new CookieSessionManager(context);
            instance = new WeakReference<>(manager, queue);
        }

        return manager;
    }

    //
    // static functions
    //
    @Nullable
    public static String loadCookieValue(@NonNull Context context) {
        // Returns null when no value has been saved, or after clearCookies has emptied the file.
        SharedPreferences pref = context.getSharedPreferences("__sessionmanager__", Context.MODE_PRIVATE);
        String savedValue = pref.getString("COOKIE", null);
        return savedValue;
    }

    //
    // instances
    //
    private synchronized void saveCookie(HttpCookie cookie) {
        String value = cookie.getValue();
        sessionCookie = cookie;

        SharedPreferences pref = context.getSharedPreferences("__sessionmanager__", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("COOKIE", value);
        editor.apply();
    }

    private synchronized void storeCookies(List<HttpCookie> cookies) {
        // Once a session cookie is held, later cookies are ignored until clearCookies resets it.
        if (getCookie() != null) {
            return;
        }

        for (int i = 0; i < cookies.size(); ++i) {
            HttpCookie cookie = cookies.get(i);
            final String domain = cookie.getDomain();

            // The cookie's domain must contain the API server's domain as a substring. If several
            // cookies in one list match, each is saved in turn and the last one wins.
            if ((domain != null) && domain.contains(ButaimeguriApplication.getApiServer().getDomain())
                    && "connect.sid".equals(cookie.getName())) {
                saveCookie(cookie);
            }
        }
    }

    public synchronized void clearCookies() {
        Logger.verbose(TAG, "clear cookie");
        sessionCookie = null;
        SharedPreferences pref = context.getSharedPreferences("__sessionmanager__", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear() removes every key in this preference file, not only COOKIE.
        editor.clear();
        editor.apply();
    }

    public synchronized HttpCookie getCookie() {
        return sessionCookie;
    }

    public CookieStore buildCookieStore() {
        CookieManager cookieManager = new CookieManager();
        // Each call installs a new CookieManager as the JVM-wide default CookieHandler, replacing
        // whichever one an earlier call had set.
        CookieHandler.setDefault(cookieManager);
        CookieStore store = cookieManager.getCookieStore();
        HttpCookie cookie = getCookie();
        if ( cookie == null ) {
            Logger.debug(TAG, "getCookieStore: cookie is empty");
        } else {
            store.add(URI.create(ButaimeguriApplication.getApiUrl()), cookie);
        }

        return store;
    }

    public HurlStack createHurlStack() {
        return new CookieAwareHurlStack(this);
    }

    public void loadSessionCookie(Context context) {
        if ( context == null )  return;

        String savedValue = loadCookieValue(context);
        if ( savedValue != null ) {
            sessionCookie = new HttpCookie("connect.sid", savedValue);
            // Only the value is persisted, so the name, domain and path are set here again when
            // the cookie is rebuilt.
            sessionCookie.setVersion(0);
            sessionCookie.setDomain(ButaimeguriApplication.getApiServer().getDomain());
            sessionCookie.setPath("/");
        }
    }

    public synchronized void setCookies(String domain, String[] cookies) {
        if ( cookies == null )  return;

        List<HttpCookie> httpCookies = new ArrayList<>();

        for ( String cookieToken : cookies ) {
            // Java's split drops trailing empty parts, so "a=" yields one part and "a=b=c" yields
            // three, and both are skipped; only tokens with a single '=' pass.
            String[] pc = cookieToken.trim().split("=");
            if ( pc.length != 2 )
                continue;
            HttpCookie cookie = new HttpCookie(pc[0], pc[1]);
            cookie.setDomain(domain);
            cookie.setPath("/");
            httpCookies.add(cookie);
        }

        storeCookies(httpCookies);
    }

    public synchronized void importCookies(CookieStore cookieStore) {
        List<HttpCookie> cookies = cookieStore.getCookies();
        storeCookies(cookies);
    }
}
