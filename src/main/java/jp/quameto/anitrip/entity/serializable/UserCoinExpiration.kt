/*
 * Pairs a coin count with its expiration date, which DateSerializer decodes, and formats both for
 * display, appending Coin.coinLabel to the count.
 */
package jp.quameto.anitrip.entity.serializable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializer.DateSerializer

@Serializable
data class UserCoinExpiration(
    @SerialName("num") val num: Int,
    @SerialName("expiration") @Serializable(with = DateSerializer::class) val expiration: Date
) {
    val numText: String
        get() = "$num${Coin.coinLabel}"

    val expirationText: String
        get() {
            // Month and day are single-letter patterns, so they print without leading zeros.
            val dateFormat = SimpleDateFormat("yyyy年M月d日", Locale.getDefault())
            return dateFormat.format(expiration)
        }
}
