/*
 * Wraps a Volley error together with the JSON request that failed, so a handler can tell which
 * request it was; the network response and timing come from the wrapped error.
 */
package jp.quameto.anitrip.helper.loader;

import androidx.annotation.NonNull;

import com.android.volley.Request;

import org.json.JSONObject;

public class VolleyError extends com.android.volley.VolleyError {

    private final Request<JSONObject> request;

    private final com.android.volley.VolleyError volleyError;

    public VolleyError(@NonNull Request<JSONObject> request, @NonNull com.android.volley.VolleyError volleyError) {
        super(volleyError.networkResponse);
        this.request = request;
        this.volleyError = volleyError;
    }

    public @NonNull Request<JSONObject> getRequest() {
        return request;
    }

    /**
     * Returns the wrapped error's time rather than this object's own field.
     */
    @Override
    public long getNetworkTimeMs() {
        return volleyError.getNetworkTimeMs();
    }
}
