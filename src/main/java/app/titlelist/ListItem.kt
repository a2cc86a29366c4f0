/*
 * Closed set of title-list row kinds, each fixing the view type number the adapter switches on.
 */
package app.titlelist

import app.model.Place

sealed class ListItem {
    abstract val viewType: Int
    open class SortHeaderItem() : ListItem() { override val viewType = 1 }
    open class TextHeaderItem(val value : String) : ListItem() { override val viewType = 2 }
    open class TitleItem(val value : Place) : ListItem() { override val viewType = 3 }
}
