package app.coin

/**
 * A failed request of the coin/shop API and its result
 */
class ErrorEvent(
    val request: ApiRequest,
    val error: ApiResult
)
