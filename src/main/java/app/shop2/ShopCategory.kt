/*
 * Closed set of shop categories; categories lists the titled ones in the order TitleCategory, then
 * ItemCategory.
 */
package app.shop2

sealed class ShopCategory {
    companion object {
        /**
         * カテゴリ一覧
         */
        val categories: List<TitledCategory> = listOf(
            TitleCategory,
            ItemCategory
        )
    }

    open class TitledCategory(open val title: String) : ShopCategory()

    object TitleCategory : TitledCategory("タイトル一覧")

    object ItemCategory : TitledCategory("アイテム一覧")
}
