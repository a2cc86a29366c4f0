/*
 * Holds a request, its decoded items and the raw `ApiResponse`, printed as `ApiResult`.
 */
package app.coin

import jp.quameto.anitrip.new_backend.ApiResponse

data class ApiResult2<out T>(
    val api: ApiRequest,
    val data: List<T>,
    val response: ApiResponse
) {
    override fun toString(): String {
        return "ApiResult(api=$api, data=$data, response=$response)"
    }
}
