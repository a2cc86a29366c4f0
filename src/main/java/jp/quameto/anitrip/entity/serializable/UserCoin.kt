/*
 * Holds a user's purchased and free coin counts plus the nearest expiration as text, and derives
 * display strings from them. formatNearExpiration goes through parseNearExpiration, and ownedText
 * builds on totalCoinText.
 */
package jp.quameto.anitrip.entity.serializable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserCoin(
    @SerialName("purchase_coin") val purchaseCoin: Int,
    @SerialName("free_coin") val freeCoin: Int,
    @SerialName("near_expiration") val nearExpiration: String
) {
    val freeCoinText: String
        get() = "$freeCoin${Coin.coinLabel}"

    fun parseNearExpiration(): Date? {
        // An empty string means there is no expiration and yields null; non-empty text that does
        // not match the pattern makes parse throw.
        if (nearExpiration.isEmpty()) return null
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return dateFormat.parse(nearExpiration)
    }

    fun formatNearExpiration(): String? {
        val date = parseNearExpiration() ?: return null
        val dateFormat = SimpleDateFormat("yyyy/M/d", Locale.getDefault())
        return dateFormat.format(date)
    }

    val purchaseCoinText: String
        get() = "$purchaseCoin${Coin.coinLabel}"

    val ownedText: String
        get() = "保有 : $totalCoinText"

    val totalCoinText: String
        get() = "${purchaseCoin + freeCoin}${Coin.coinLabel}"
}
