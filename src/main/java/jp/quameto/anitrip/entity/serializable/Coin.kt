/*
 * Describes one purchasable coin item decoded from serialized data. It holds store identifiers, an
 * icon, and paid and bonus coin amounts. Its getters build display strings from the companion's
 * Japanese labels.
 */
package jp.quameto.anitrip.entity.serializable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Coin(
    @SerialName("id")
    val id: Int,

    // google identifier
    @SerialName("identifier_android")
    val identifier: String,

    // apple identifier
    @SerialName("identifier_ios")
    val identifier_iOS: String,

    @SerialName("icon_uri")
    val iconlUri: String,

    // paid coin
    @SerialName("purchase_coin")
    val purchaseCoin: Int,

    // bonus coin
    @SerialName("free_coin")
    val freeCoin: Int,

    // coin description
    @SerialName("description")
    val description: String
) {
    /**
     * Sums both amounts before appending the label, so 100 paid and 20 bonus give "120コイン".
     */
    val totalCoinText: String
        get() = (purchaseCoin + freeCoin).toString() + coinLabel

    /**
     * The label, a space and then the amount, for example "有償コイン 100コイン".
     */
    val paidCoinText: String
        get() = paidCoinLabel + " " + purchaseCoin + coinLabel

    val freeCoinText: String
        get() = bonusCoinLabel + " " + freeCoin + coinLabel

    companion object {
        val coinLabel = "コイン"
        val paidCoinLabel = "有償コイン"
        val bonusCoinLabel = "特典コイン"
    }
}
