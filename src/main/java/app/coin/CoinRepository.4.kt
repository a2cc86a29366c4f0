package app.coin

import android.app.Activity
import android.content.Context
import android.util.Base64
import app.image.postDelayedOnMain
import app.model.Coin2
import app.model.Rank
import app.user.PurchaseResult
import com.android.billingclient.api.Purchase
import jp.quameto.anitrip.entity.serializable.Coin
import jp.quameto.anitrip.entity.serializable.IabFinishedTransaction
import jp.quameto.anitrip.entity.serializable.IabOpenedTransaction
import jp.quameto.anitrip.entity.serializable.UserCoin
import jp.quameto.anitrip.entity.serializable.UserCoinExpiration
import jp.quameto.anitrip.entity.serializable.UserCoinHistory
import jp.quameto.anitrip.entity.serializable.UserCoinPurchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * CoinRepository object to handle coin transactions and data management
 * 
 * This object is responsible for managing coin-related operations such as purchases and data retrieval.
 * It interacts with the API and data stores to perform these actions.
 */
object CoinRepository {
    /**
     * A SupervisorJob keeps one failed launch from cancelling the scope, so later calls on this
     * object can still start work.
     */
    private val repositoryJob = SupervisorJob()
    private val repositoryScope = CoroutineScope(Dispatchers.Main + repositoryJob)

    /**
     * Coin master data
     */
    private val coinFlowStore = ConflatedBroadcastChannel<ApiResult2<Coin2>?>(null)

    /**
     * User coin data
     */
    private val userCoinStore = ConflatedBroadcastChannel<ApiResult2<UserCoin>?>(null)

    /**
     * User coin expiration data
     */
    private val userCoinExpirationStore = ConflatedBroadcastChannel<ApiResult2<UserCoinExpiration>?>(null)

    /**
     * User coin history data
     */
    private val userCoinHistoryStore = ConflatedBroadcastChannel<ApiResult2<UserCoinHistory>?>(null)

    /**
     * User coin purchase data
     */
    private val userCoinPurchaseStore = ConflatedBroadcastChannel<ApiResult2<UserCoinPurchase>?>(null)

    /**
     * Current purchase state
     */
    private val dataStore = ConflatedBroadcastChannel<PurchaseState?>(null)

    /**
     * CONFLATED keeps only the newest event, so a subscriber that falls behind skips older ones.
     */
    private val eventChannel = BroadcastChannel<ErrorEvent>(Channel.CONFLATED)

    /**
     * This is assigned inside the coroutine launched by setup. Reading it earlier, as
     * cancelPurchaseCoin and findOpenedTransaction do, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var iabTransactionDataStore: IabTransactionDataStore

    /**
     * Whether the retry chain for unclosed purchases is running
     */
    private var setupDone = false

    private var coinFlow: ReceiveChannel<out PurchaseResult>? = null
    private var authFlow: ReceiveChannel<Boolean>? = null
    private var cancelTransaction: IabOpenedTransaction? = null

    /**
     * Sets up the coin repository
     */
    fun setup(context: Context): Job = repositoryScope.launch {
        DebugLog.log("setup", "start")
        // The store is assigned before the loads are started.
        iabTransactionDataStore = IabTransactionDataStore(context)
        loadUserCoins()
        loadCoinHistory()
    }

    private fun postCoinResult(i: Int, string: String, string2: String) = repositoryScope.launch {
        ReportPurchaseFailedCoroutine(i, string, string2)
    }

    /**
     * Cancels the opened purchase transaction and removes it from the local store
     */
    private fun cancelPurchaseCoin(transaction: IabOpenedTransaction?) = repositoryScope.launch {
        // With a null transaction there is nothing to cancel and nothing to remove.
        val transID = transaction ?: return@launch
        val request = ApiRequest.CoinPurchaseCancelRequest(transID.id, transID.signature)
        try {
            val result = request.send()
            DebugLog.log("PurchaseCoinCancel", result.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The local record is removed even when the cancel request threw, so a failed cancel is
        // not sent again.
        iabTransactionDataStore.removeOpenedTransaction(transID)
    }

    /**
     * Each round reads the stored finished transactions again and handles only the first. The next
     * round is scheduled from retryUnclosedPurchaseTransaction, so the chain ends only when the
     * store is empty.
     */
    private fun retryUnclosedPurchases(store: IabTransactionDataStore) {
        // 1. 残っている未定完了取引をリストアップ
        val list = store.getFinishedTransactions()
        if (list.isEmpty()) {
            // Clearing the flag lets a later startRetryUnclosedPurchases begin a new chain.
            setupDone = false
            return
        }
        // 2. 先頭に対して closePurchaseCoin を実行
        retryUnclosedPurchaseTransaction(store, list.first())
    }

    private fun handleCoinResult(result: ApiResult2<Coin>) = repositoryScope.launch {
        HandleCoinResultCoroutine(result)
    }

    fun purchaseCoin(
        openedTransaction: IabOpenedTransaction,
        purchase: Purchase,
        closeImmediately: Boolean = true
    ) = repositoryScope.launch {
        ConsumeProductCoroutine(purchase, openedTransaction, closeImmediately)
    }

    /**
     * Starts the retry chain for unclosed purchases unless it is already running
     */
    fun startRetryUnclosedPurchases(store: IabTransactionDataStore) {
        // This stops a second chain from running alongside one that is still going.
        if (setupDone) return

        setupDone = true
        retryUnclosedPurchases(store)
    }

    fun retryTransaction(data: IabFinishedTransaction) = repositoryScope.launch {
        ClosePurchaseCoinCoroutine(data)
    }

    private fun retryUnclosedPurchaseTransaction(
        store: IabTransactionDataStore,
        transaction: IabFinishedTransaction
    ) = repositoryScope.launch {
        try {
            sendFinishedTransaction(transaction)
            // The record is removed only after the send succeeds. On failure it stays first in the
            // list, so the next round retries the same transaction.
            store.removeFinishedTransaction(transaction)
        } catch (e: Exception) {
            // 失敗してもリトライチェーンは継続しておく
            e.printStackTrace()
        }
        // 2 秒待ち → 次へ
        postDelayedOnMain(2_000) {
            retryUnclosedPurchases(store)
        }
    }

    /**
     * Clears the purchase state and the current opened transaction
     */
    fun clearPurchase(): Job = repositoryScope.launch {
        dataStore.send(null)
        cancelTransaction = null
    }

    /**
     * Sends the finished transaction to the backend and waits for the result
     */
    private suspend fun sendFinishedTransaction(
        transaction: IabFinishedTransaction
    ): PurchaseState = suspendCancellableCoroutine { continuation ->
        // レシートデータをBase64エンコードして送信
        val receiptB64 = Base64.encodeToString(
            transaction.receipt.toByteArray(),
            Base64.NO_WRAP
        )
        val result = ApiRequest.CoinPurchaseCloseRequest(
            transaction.id,
            transaction.trackingId,
            receiptB64,
            transaction.signature
        )
        // The continuation is passed to RetryClosePurchaseCoin, and sendFinishedTransaction
        // returns only once it is resumed there.
        repositoryScope.launch {
            RetryClosePurchaseCoin(result, continuation, transaction)
        }
    }

    /**
     * Finds the opened transaction whose product belongs to the purchase
     */
    private fun findOpenedTransaction(purchase: Purchase): IabOpenedTransaction? {
        // If several opened transactions match, the first in store order wins. The result is null
        // when none match.
        return iabTransactionDataStore.getOpenedTransactions()
            .filter { purchase.b().contains(it.productId) }
            .firstOrNull()
    }

    private fun loadUserCoins(): Job = repositoryScope.launch {
        SubscribeBillingConnection()
    }

    private fun loadCoinHistory(): Job = repositoryScope.launch {
        SubscribeBillingResult()
    }

    private fun restorePendingTransaction(): Job = repositoryScope.launch {
        RestorePendingTransaction()
    }

    fun purchaseCoinWithActivity(
        coin: Coin2,
        trackingId: String,
        activity: Activity
    ): Job = repositoryScope.launch {
        StartPurchaseTransaction(coin, trackingId, activity)
    }

    fun loadUserCoinExpirations(): Job = repositoryScope.launch {
        FetchCoinsCoroutine()
    }

    fun loadUserCoinPurchases(): Job = repositoryScope.launch {
        FetchUserCoinCoroutine()
    }

    fun loadCoinExpirations(page: Int, perPage: Int): Job = repositoryScope.launch {
        FetchUserCoinExpirationsCoroutine(page, perPage)
    }

    fun loadCoinHistories(page: Int, perPage: Int): Job = repositoryScope.launch {
        FetchUserCoinHistoriesCoroutine(page, perPage)
    }

    fun loadCoinPurchases(page: Int, perPage: Int): Job = repositoryScope.launch {
        FetchUserCoinPurchasesCoroutine(page, perPage)
    }

    fun useCoin(coin: Coin2): Job = repositoryScope.launch {
        OpenPurchaseCoinCoroutine(coin)
    }

    fun loadCoinBalance(): Job = repositoryScope.launch {
        ResetUserCoinPurchasesCoroutine()
    }

    fun loadCoinPackages(): Job = repositoryScope.launch {
        ResetCoroutine()
    }

    fun loadCoinSettings(): Job = repositoryScope.launch {
        ResetErrorCoroutine()
    }

    fun resetUserCoinExpirations(): Job = repositoryScope.launch {
        ResetUserCoinExpirationsCoroutine()
    }

    fun loadCoinTransactions(): Job = repositoryScope.launch {
        ResetUserCoinHistoriesCoroutine()
    }

    /**
     * Sends the coin data to the backend
     */
    fun grantCoinByAgeGroup(ageGroup: Rank, coin: Coin2): Job = repositoryScope.launch {
        SendAgeGroup(ageGroup, coin)
    }

    fun observeUserCoinExpirations(): ReceiveChannel<ApiResult2<UserCoinExpiration>?> {
        // Every call opens a new subscription that starts with the current value. The caller has
        // to cancel it.
        return userCoinExpirationStore.openSubscription()
    }

    fun observeUserCoinHistories(): ReceiveChannel<ApiResult2<UserCoinHistory>?> {
        return userCoinHistoryStore.openSubscription()
    }

    fun observeUserCoinPurchases(): ReceiveChannel<ApiResult2<UserCoinPurchase>?> {
        return userCoinPurchaseStore.openSubscription()
    }

    fun observeCoins(): ReceiveChannel<ApiResult2<Coin2>?> {
        return coinFlowStore.openSubscription()
    }

    fun observeCancelTransactions(): ReceiveChannel<ErrorEvent> {
        return eventChannel.openSubscription()
    }

    fun observePurchaseState(): ReceiveChannel<PurchaseState?> {
        return dataStore.openSubscription()
    }

    fun observeUserCoin(): ReceiveChannel<ApiResult2<UserCoin>?> {
        return userCoinStore.openSubscription()
    }
}
