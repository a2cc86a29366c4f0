package purchase

/**
 * reason_code of PUT premiums/{id} (item exchange), by name as the server sends it
 */
enum class PurchasePremiumsReasonCode {
    OK,
    LACK_COIN,
    HAVING,
    SOLDOUT
}
