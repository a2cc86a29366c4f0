package app.player2

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.coin.ApiResult2
import app.coin.CoinRepository
import app.coin.ErrorEvent
import app.coin.IabTransactionDataStore
import app.coin.PurchaseState
import app.image.toLiveData
import app.model.Coin2
import app.model.Rank
import jp.quameto.anitrip.entity.serializable.IabFinishedTransaction
import jp.quameto.anitrip.entity.serializable.UserCoin
import jp.quameto.anitrip.entity.serializable.UserCoinExpiration
import jp.quameto.anitrip.entity.serializable.UserCoinHistory
import jp.quameto.anitrip.entity.serializable.UserCoinPurchase

/**
 * The coin screens' view of CoinRepository: its stores as LiveData, its calls as the screens name them
 */
class CoinViewModel : ViewModel() {

    private val cleanupActions = mutableListOf<() -> Unit>()

    val coinItems: LiveData<ApiResult2<Coin2>?> = CoinRepository.observeCoins().toLiveData(cleanupActions)
    val userCoin: LiveData<ApiResult2<UserCoin>?> = CoinRepository.observeUserCoin().toLiveData(cleanupActions)
    val status: LiveData<PurchaseState?> = CoinRepository.observePurchaseState().toLiveData(cleanupActions)
    val messages: LiveData<ErrorEvent?> = CoinRepository.observeCancelTransactions().toLiveData(cleanupActions)

    // The paged lists: a new LiveData for each page that opens, which starts from the store after
    // the page's reset, so a page opened again does not get the last page it showed.
    val coinExpirations: LiveData<ApiResult2<UserCoinExpiration>?>
        get() = CoinRepository.observeUserCoinExpirations().toLiveData(cleanupActions)
    val coinHistory: LiveData<ApiResult2<UserCoinHistory>?>
        get() = CoinRepository.observeUserCoinHistories().toLiveData(cleanupActions)
    val coinPurchases: LiveData<ApiResult2<UserCoinPurchase>?>
        get() = CoinRepository.observeUserCoinPurchases().toLiveData(cleanupActions)

    // my/coin
    fun fetchCoinHistory() = CoinRepository.loadUserCoinPurchases()

    // coin list
    fun fetchCoinExpirations() = CoinRepository.loadUserCoinExpirations()

    // clears the purchase state once handled
    fun fetchUserCoinInfo() = CoinRepository.clearPurchase()

    // clears the last error
    fun fetchBanners() = CoinRepository.loadCoinSettings()

    fun fetchNotices() = CoinRepository.resetUserCoinExpirations()

    fun fetchRewards() = CoinRepository.loadCoinTransactions()

    fun restoreTransactions() = CoinRepository.loadCoinBalance()

    // my/coin/expirations
    fun fetchCoinPurchases(offset: Int, limit: Int) = CoinRepository.loadCoinExpirations(offset, limit)

    // my/coin/historys
    fun fetchShopItems(offset: Int, limit: Int) = CoinRepository.loadCoinHistories(offset, limit)

    // my/coin/purchases
    fun fetchTitles(offset: Int, limit: Int) = CoinRepository.loadCoinPurchases(offset, limit)

    fun purchaseCoin(coin: Coin2) = CoinRepository.useCoin(coin)

    fun purchaseCoinWithTracking(coin: Coin2, trackingId: String, activity: Activity) =
        CoinRepository.purchaseCoinWithActivity(coin, trackingId, activity)

    fun purchaseCoinByAgeGroup(rank: Rank, coin: Coin2) = CoinRepository.grantCoinByAgeGroup(rank, coin)

    fun verifyTransaction(transaction: IabFinishedTransaction) = CoinRepository.retryTransaction(transaction)

    fun setStore(store: IabTransactionDataStore) = CoinRepository.startRetryUnclosedPurchases(store)

    override fun onCleared() {
        cleanupActions.forEach { it() }
    }
}
