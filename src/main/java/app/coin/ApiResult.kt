/*
 * Models a call outcome as either a network failure or a received response, and errorMessage turns
 * either one into display text.
 */
package app.coin

import jp.quameto.anitrip.new_backend.ApiResponse

sealed class ApiResult {
    val errorMessage: String
        /**
         * エラーメッセージを取得
         *
         * @see ApiResult
         */
        get() {
            // For SuccessResult the text is the response's errorCode; the !! throws if response is
            // still null.
            val message: String = when (this) {
                is NetworkError -> "通信に失敗しました (Network Error)"
                is SuccessResult -> response!!.errorCode
            }

            return message
        }

    class SuccessResult protected constructor() : ApiResult() {
        var response: ApiResponse? = null
            private set
    }

    class NetworkError(private val error: Throwable) : ApiResult()
}
