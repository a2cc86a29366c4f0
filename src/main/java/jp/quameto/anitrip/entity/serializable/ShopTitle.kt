package jp.quameto.anitrip.entity.serializable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Title_name may be missing from the payload and then becomes empty; every other key is required.
 */
@Serializable
data class ShopTitle(
    @SerialName("Title_id") val titleId: Int,
    @SerialName("Title_name") val titleName: String = "",
    @SerialName("premium_num") val premiumNum: Int,
    @SerialName("thumbnail_uri") val thumbnailUri: String
) {
    // Kept out of equals/hashCode/toString; defaults to the item count label
    var titleSizeString: String = "${premiumNum}アイテム"
        private set
}
