package enums

/**
 * reason_code of PUT coin/{id}/purchase/close, by name as the server sends it
 */
enum class ReasonCode {
    OK,
    VERIFY_FAILED
}
