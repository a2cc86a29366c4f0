package constant

/**
 * type of a shop item's content (ShopItemContent.type)
 */
enum class ContentType(val typeId: Int) {
    VOICE(1),
    WALL_PAPER(2),
    AR(3),
    WALK_MISSION(6)
}
