/*
 * Rows of a paged list of coin purchases, plus a loading row and an end row; viewType tells the
 * three apart as 1, 2 and 3.
 */
package app.coin.ui

import jp.quameto.anitrip.entity.serializable.UserCoinPurchase

sealed class AdapterItem() {
    abstract val viewType : Int
    class Purchase(val data : UserCoinPurchase) : AdapterItem(){
        override val viewType: Int = 1
    }

    class LoadingItem() : AdapterItem() {
        override val viewType: Int = 2
    }

    class EndItem() : AdapterItem() {
        override val viewType: Int = 3
    }
}
