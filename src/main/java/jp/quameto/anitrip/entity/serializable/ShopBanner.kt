/*
 * Serializable shop banner whose id keys must arrive capitalized as written; navigation uses its
 * property name as key.
 */
package jp.quameto.anitrip.entity.serializable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShopBanner(
    @SerialName("Title_id")
    val titleId: Int,
    @SerialName("Premium_id")
    val premiumId: Int,
    @SerialName("banner_uri")
    val bannerUri: String,
    val navigation: String
)
