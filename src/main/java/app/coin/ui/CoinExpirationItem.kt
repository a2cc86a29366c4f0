/*
 * Tags each row of the coin expiration list with a fixed viewType, 1 for data, 2 for loading and 3
 * for bottom text, which CoinExpirationAdapter uses to choose layouts.
 */
package app.coin.ui

import jp.quameto.anitrip.entity.serializable.UserCoinExpiration

sealed class CoinExpirationItem() {
    abstract val viewType : Int
    class ExpirationDataItem(val data : UserCoinExpiration) : CoinExpirationItem(){
        override val viewType: Int = 1
    }

    class ExpirationLoadingItem() : CoinExpirationItem() {
        override val viewType: Int = 2
    }

    class ExpirationBottomTextItem() : CoinExpirationItem() {
        override val viewType: Int = 3
    }
}
