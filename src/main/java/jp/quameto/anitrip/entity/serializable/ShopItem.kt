/*
 * Decodes one shop entry from JSON via kotlinx.serialization, binding each property to the key
 * named in its SerialName, and derives labels and flags from those fields. Each derived property
 * is a getter recomputed on every access from the constructor values.
 */
package jp.quameto.anitrip.entity.serializable

import constant.ContentType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShopItem(
    @SerialName("id") val id: Int,
    @SerialName("Title_id") val titleId: Int,
    @SerialName("name") val name: String,
    @SerialName("cost") val cost: Int,
    @SerialName("icon_uri") val iconlUri: String,
    @SerialName("image_uri") val imageUri: String,
    @SerialName("description") val description: String,
    @SerialName("precaution") val precaution: String,
    @SerialName("copyright") val copyright: String,
    @SerialName("notes") val notes: String,
    @SerialName("meguri_point") val meguriPoint: Int,
    @SerialName("is_having") val isHaving: Boolean,
    @SerialName("is_new") val isNew: Boolean,
    @SerialName("stack_type") val stackType: Int,
    @SerialName("soldout") val soldout: Boolean,
    @SerialName("items") val items: List<ShopItemContent>
) {
    /**
     * Appends Coin.coinLabel to the raw cost, so a cost of 300 becomes "300" followed by that
     * label.
     */
    val priceLabel: String get() = "$cost${Coin.coinLabel}"

    /**
     * A meguriPoint of 15 yields "15pt獲得".
     */
    val meguriPointLabel: String get() = "${meguriPoint}pt獲得"

    /**
     * Only stack type 0 counts as unstacked; any other value gives false.
     */
    val isUnstacked: Boolean get() = stackType == 0

    // Without contents this is the owned flag; otherwise true when no content is a voice, wallpaper or AR item.
    val isMediaOnly: Boolean
        get() = if (items.isEmpty()) {
            isHaving
        } else {
            // Since the filtered list must be empty, one matching content is enough to give false;
            // two items where one is AR return false.
            items.filter {
                it.type == ContentType.VOICE.typeId ||
                it.type == ContentType.WALL_PAPER.typeId ||
                it.type == ContentType.AR.typeId
            }.isEmpty()
        }
}
