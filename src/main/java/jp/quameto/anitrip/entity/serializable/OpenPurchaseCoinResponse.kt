/*
 * Serializable response with a tracking id and a raw reason code string kept private.
 */
package jp.quameto.anitrip.entity.serializable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import purchase.PurchaseCoinReasonCode

@Serializable
data class OpenPurchaseCoinResponse(
    @SerialName("tracking_id")
    val trackingId: String,
    @SerialName("reason_code")
    private val code: String
) {
    /**
     * The code is parsed on each read, and valueOf throws IllegalArgumentException for any name
     * matching no constant exactly.
     */
    val getReasonCode: PurchaseCoinReasonCode
        get() = PurchaseCoinReasonCode.valueOf(code)
}
