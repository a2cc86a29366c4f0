/*
 * Volley JSON object request whose successful replies are delivered as a JsonResponse carrying
 * this request, and whose network errors are wrapped with this request in the app's VolleyError.
 */
package app.loader;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import jp.quameto.anitrip.helper.loader.VolleyError;

import org.json.JSONObject;

public class JsonRequest extends JsonObjectRequest {
    public JsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener receives the wrapper and can cast to JsonResponse to read getRequest.
        super.deliverResponse(new JsonResponse(this, response));
    }

    @Override
    protected VolleyError parseNetworkError(com.android.volley.VolleyError volleyError) {
        return new VolleyError(this, super.parseNetworkError(volleyError));
    }
}
