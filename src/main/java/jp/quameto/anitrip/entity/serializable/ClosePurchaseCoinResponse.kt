/*
 * Decodes the result of closing a coin purchase: a reason code string, the paid and free coins
 * gained, and the resulting paid and free coin balances.
 */
package jp.quameto.anitrip.entity.serializable

import enums.ReasonCode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClosePurchaseCoinResponse(
    @SerialName("reason_code")
    val code: String,
    @SerialName("get_purchase_coin")
    val getPurchaseCoin: Int,
    @SerialName("get_free_coin")
    val getFreeCoin: Int,
    @SerialName("purchase_coin")
    val purchaseCoin: Int,
    @SerialName("free_coin")
    val freeCoin: Int,
) {
    /**
     * Converts the raw string by name on every access, so a code matching no constant fails here.
     */
    val toReasonCode
        get(): ReasonCode {
            return ReasonCode.valueOf(code)
        }
}
