/*
 * A Volley HurlStack that syncs cookies around each request and wraps the connection for POST
 * requests. executeRequest builds a cookie store from CookieSessionManager, records whether the
 * request is a POST, runs the request, then imports the store back. createConnection reads that
 * flag on the same thread and returns a DelegatingConnection for POST requests.
 */
package app.util3;

import androidx.annotation.NonNull;

import app.user.CookieSessionManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class CookieAwareHurlStack extends HurlStack {
    private final CookieSessionManager cookieManager;
    /**
     * Per-thread, so that requests running on different threads do not see each other's method.
     * Each request sets it before its connection is created.
     */
    private final ThreadLocal<Boolean> postRequest = new ThreadLocal<>();

    public CookieAwareHurlStack(CookieSessionManager cookieManager) {
        super();
        this.cookieManager = cookieManager;
    }

    @Override
    protected HttpURLConnection createConnection(@NonNull URL url) throws IOException {
        HttpURLConnection conn = super.createConnection(url);

        // POST requests go through a delegating connection
        if (!Boolean.TRUE.equals(postRequest.get())) {
            return conn;
        } else {
            DelegatingConnection dConn = new DelegatingConnection(conn);
            return dConn;
        }
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        CookieStore myStore = cookieManager.buildCookieStore();

        postRequest.set(request.getMethod() == Request.Method.POST);
        HttpResponse response = super.executeRequest(request, additionalHeaders);

        // Runs only after super.executeRequest returns; if the request throws, the cookies are not
        // imported.
        cookieManager.importCookies(myStore);

        return response;
    }
}
