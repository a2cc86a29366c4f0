package purchase

/**
 * reason_code of PUT coin/{id}/purchase/open, by name as the server sends it
 */
enum class PurchaseCoinReasonCode {
    OK,
    CHECK_AGE_GROUP,
    OVER_LIMIT
}
