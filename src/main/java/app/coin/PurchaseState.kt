/*
 * Lists the stages of a coin purchase as a sealed hierarchy, so a when over it must handle each
 * case. Each state holds only what it needs: a coin, a tracking id, an error, a result or a stored
 * transaction.
 */
package app.coin

import app.model.Coin2
import app.user.PurchaseResult
import jp.quameto.anitrip.entity.serializable.IabFinishedTransaction

sealed class PurchaseState {
    class Idle : PurchaseState()
    // 購入上限を超えた状態
    class OverLimit : PurchaseState()

    // コイン選択がなされた状態
    class CoinSelected(val coin: Coin2) : PurchaseState()
    // trackingIdが取得できた状態
    class CoinTracked(val coin: Coin2, val trackingId: String) : PurchaseState()
    class CoinAwarded(val coin: Coin2) : PurchaseState()

    class Cancelled : PurchaseState()
    class Failed(val error: ErrorEvent) : PurchaseState()

    class Completed : PurchaseState()
    class Verified(val result: PurchaseResult) : PurchaseState()

    class FinishedRestored(val data: IabFinishedTransaction) : PurchaseState()
    /**
     * The transaction is a private property, so code outside the class cannot read it from this
     * state.
     */
    class FinishedFailed(private val error: IabFinishedTransaction) : PurchaseState()

    class Dismissed : PurchaseState()
}
