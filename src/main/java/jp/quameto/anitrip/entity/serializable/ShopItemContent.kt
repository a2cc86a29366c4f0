/*
 * Holds one decoded content entry of a shop item, whose type ShopItem compares against ContentType
 * ids.
 */
package jp.quameto.anitrip.entity.serializable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShopItemContent(
    @SerialName("id") val id: Int,
    @SerialName("type") val type: Int,
    @SerialName("icon_uri") val iconlUri: String,
    @SerialName("description") val description: String
)
