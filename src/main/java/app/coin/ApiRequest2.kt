/*
 * Runs one Volley JSON request as a suspend call. `execute` maps the `HttpMethod` to Volley's
 * method code and builds an `AppJsonRequest` with a success and an error callback. It adds the
 * request to the application's shared queue. The coroutine then resumes with a decoded
 * `ApiResponse`, with null, or with an exception.
 */
package app.coin

import com.android.volley.Request
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.new_backend.ApiResponse
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ApiRequest2(
    private val url: String,
    private val method: HttpMethod,
) {

    /**
     * The `when` has no `else`, so a new `HttpMethod` constant will not compile until it is mapped
     * here.
     */
    private fun volleyMethod(httpMethod: HttpMethod): Int {
        return when (httpMethod) {
            HttpMethod.GET -> Request.Method.GET
            HttpMethod.POST -> Request.Method.POST
            HttpMethod.PUT -> Request.Method.PUT
            HttpMethod.DELETE -> Request.Method.DELETE
            HttpMethod.PATCH -> Request.Method.PATCH
        }
    }

    object JsonSettings {
        fun applySettings(jsonBuilder: JsonBuilder) {
            // Unknown response fields are skipped instead of failing decoding.
            jsonBuilder.ignoreUnknownKeys = true
        }
    }

    suspend fun execute(json: JSONObject?): ApiResponse? = suspendCancellableCoroutine { cont ->
        val request = AppJsonRequest(
            methodCode(method),
            url,
            json,
            listener@{
                // A null success body resumes with null rather than an error, so callers must
                // handle null.
                if(it == null) {
                    cont.resume(null)
                    return@listener
                }

                // A decoding failure goes to the caller as an exception, and the early return
                // keeps the continuation from being resumed twice.
                val s: ApiResponse = try {
                    Json { JsonSettings.applySettings(this) }
                        .decodeFromString(ApiResponse.serializer(), it.toString())
                } catch (e: Exception) {
                    cont.resumeWithException(e)
                    return@listener
                }
                cont.resume(s)
                return@listener
            },
            { error ->
                cont.resumeWithException(Exception(error?.message ?: "ApiRequest onErrorResponse"))
            }
        )
        ButaimeguriApplication.getRequestQueue().add(request)
        // Cancelling the suspended coroutine also cancels the queued Volley request.
        cont.invokeOnCancellation {
            request.cancel()
        }
    }

    private fun methodCode(method: HttpMethod): Int {
        return volleyMethod(method)
    }
}
