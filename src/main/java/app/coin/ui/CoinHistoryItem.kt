/*
 * Tags each history list row with a fixed viewType, 1 for data, 2 for loading and 3 for bottom
 * text, which CoinHistoryAdapter maps to layouts.
 */
package app.coin.ui

import jp.quameto.anitrip.entity.serializable.UserCoinHistory

sealed class CoinHistoryItem(){
    abstract val viewType : Int
    class HistoryDataItem(val data : UserCoinHistory) : CoinHistoryItem() {
        override val viewType: Int = 1
    }

    class HistoryLoadingItem() : CoinHistoryItem() {
        override val viewType: Int = 2
    }

    class HistoryBottomTextItem() : CoinHistoryItem() {
        override val viewType: Int = 3
    }
}
