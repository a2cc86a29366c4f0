/*
 * Records one coin use by id, name and amount, with the usage time decoded through DateSerializer,
 * and renders the amount and date as display strings.
 */
package jp.quameto.anitrip.entity.serializable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializer.DateSerializer

@Serializable
data class UserCoinHistory(
    @SerialName("id") val id: Int,
    @SerialName("name") val name: String,
    @SerialName("coin_num") val coinNum: Int,
    @SerialName("used_at") @Serializable(with = DateSerializer::class) val usedAt: Date
) {
    val coinNumText: String
        get() = "$coinNum${Coin.coinLabel}"

    val usedAtText: String
        get() {
            // Shows only the date, with no time part and with month and day unpadded.
            val dateFormat = SimpleDateFormat("yyyy/M/d", Locale.getDefault())
            return dateFormat.format(usedAt)
        }
}
