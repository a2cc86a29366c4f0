/*
 * Holds one coin purchase-history record decoded from JSON by kotlinx.serialization, with
 * created_at turned into a Date by DateSerializer, and formats its coin count and timestamp for
 * display.
 */
package jp.quameto.anitrip.entity.serializable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializer.DateSerializer

/**
 * コイン購入情報
 */
@Serializable
data class UserCoinPurchase(
    /**
     * id
     */
    @SerialName("id")
    val id: Int,

    /**
     * 種別
     */
    @SerialName("type")
    val type: String,

    /**
     * コイン数
     */
    @SerialName("coin_num")
    val coinNum: Int,

    /**
     * 作成日時
     */
    @SerialName("created_at")
    @Serializable(with = DateSerializer::class)
    val createdAt: Date
) {
    /**
     * True only when type is exactly "PURCHASE"; the comparison is case-sensitive.
     */
    fun isPurchase() = type == "PURCHASE"

    fun formatCoinNum(): String {
        return coinNum.toString() + Coin.coinLabel
    }

    fun formatCreatedAt(): String {
        return SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.getDefault()).format(createdAt)
    }
}
