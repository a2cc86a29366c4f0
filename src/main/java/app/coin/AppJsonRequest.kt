/*
 * Extends Volley's JsonObjectRequest so that successes reach the listener wrapped in JsonResponse
 * and failures come back wrapped in the app's VolleyError, both carrying the request that produced
 * them, while every request gets the app's common headers.
 */
package app.coin

import app.loader.JsonResponse
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.helper.loader.VolleyError
import org.json.JSONObject

/**
 * アプリ共通のヘッダーを付与してJSONを送受信するHTTPリクエスト
 */
class AppJsonRequest(
    method: Int, url: String, jsonRequest: JSONObject?, listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(
    method, url,
    jsonRequest, listener, errorListener
) {

    override fun deliverResponse(response: JSONObject) {
        super.deliverResponse(JsonResponse(this, response))
    }

    override fun parseNetworkError(volleyError: com.android.volley.VolleyError): VolleyError {
        return VolleyError(this, super.parseNetworkError(volleyError))
    }

    /**
     * Build the list of headers.
     */
    override fun getHeaders(): MutableMap<String, String> {
        // Volley's default header map is empty and immutable, so it is copied first; isdebug
        // becomes "1" in debug mode and "0" otherwise.
        val map: MutableMap<String, String> = super.getHeaders().toMutableMap()
        map.set("os", "Android")
        map.set("app-version", ButaimeguriApplication.getAppVersion())
        map.set("isdebug", if (ButaimeguriApplication.isDebugMode()) "1" else "0")
        return map
    }
}
