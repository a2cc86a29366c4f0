/*
 * Serializable holder for a raw reason code string, readable only through the enum getter.
 */
package jp.quameto.anitrip.entity.serializable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import purchase.PurchasePremiumsReasonCode

@Serializable
data class PurchasePremiumsReason(
    @SerialName("reason_code")
    private val code: String
) {
    /**
     * valueOf is case-sensitive and throws on unknown codes.
     */
    fun getReasonCode(): PurchasePremiumsReasonCode = PurchasePremiumsReasonCode.valueOf(code)
}
