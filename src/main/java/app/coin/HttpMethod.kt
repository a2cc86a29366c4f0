/*
 * Verbs an ApiRequest can pick through its method property; GET is the default.
 */
package app.coin

enum class HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
