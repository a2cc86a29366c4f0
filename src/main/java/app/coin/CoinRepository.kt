/*
 * Runs coin purchases end to end by coordinating BillingManager, backend ApiRequest calls and a
 * local IabTransactionDataStore of opened and finished transactions, and publishes every outcome
 * through conflated broadcast channels that screens subscribe to. A purchase is opened with the
 * backend by OpenPurchaseCoinCoroutine, then startPurchaseTransaction records an opened
 * transaction and launches the billing flow. Billing results arrive in subscribeBillingResult,
 * which consumes the product, turns the opened transaction into a finished one and closes it with
 * the backend, mapping each reason code to a PurchaseState. setup must run before anything that
 * reads the transaction store, because that field is lateinit and is only assigned there. All work
 * is launched in one main-thread scope, so the mutable fields are changed from inside its
 * coroutines on a single thread.
 */
package app.coin

import android.app.Activity
import android.content.Context
import android.util.Base64
import app.image.postDelayedOnMain
import app.model.Coin2
import app.model.Rank
import app.user.BillingManager
import app.user.PurchaseResult
import com.android.billingclient.api.Purchase
import enums.ReasonCode
import jp.quameto.anitrip.entity.serializable.AgeGroupResponse
import jp.quameto.anitrip.entity.serializable.ClosePurchaseCoinResponse
import jp.quameto.anitrip.entity.serializable.Coin
import jp.quameto.anitrip.entity.serializable.IabFinishedTransaction
import jp.quameto.anitrip.entity.serializable.IabOpenedTransaction
import jp.quameto.anitrip.entity.serializable.OpenPurchaseCoinResponse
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
import purchase.PurchaseCoinReasonCode

/**
 * CoinRepository object to handle coin transactions and data management
 * 
 * This object is responsible for managing coin-related operations such as purchases and data retrieval.
 * It interacts with the API and data stores to perform these actions.
 */
object CoinRepository {
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope
     * itself.
     */
    private val repositoryJob = SupervisorJob()
    /**
     * Dispatchers.Main runs every coroutine launched here on the main thread, one at a time
     * between suspension points.
     */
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
     * Carries NetworkError events from the fetch methods; with CONFLATED capacity a subscriber
     * sees only the latest event, and null clears it.
     */
    private val eventChannel = BroadcastChannel<ErrorEvent?>(Channel.CONFLATED)

    /**
     * Assigned only in setup; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var iabTransactionDataStore: IabTransactionDataStore

    /**
     * Whether the retry chain for unclosed purchases is running
     */
    private var setupDone = false

    /**
     * Both subscriptions are kept so that a later setup call can cancel the loops started by an
     * earlier one.
     */
    private var coinFlow: ReceiveChannel<PurchaseResult?>? = null
    private var authFlow: ReceiveChannel<Boolean?>? = null
    /**
     * The transaction of the billing flow currently on screen; a UserCanceled result cancels it on
     * the backend, and clearPurchase or ResetCoroutine drop it.
     */
    private var cancelTransaction: IabOpenedTransaction? = null

    /**
     * Sets up the coin repository
     */
    fun setup(context: Context): Job = repositoryScope.launch {
        DebugLog.log("setup", "start")
        // Each call builds a new store bound to the given context, replacing any earlier one.
        iabTransactionDataStore = IabTransactionDataStore(context)
        // A new application in the same process ends the earlier subscriptions, so each billing
        // result is handled once.
        authFlow?.cancel()
        coinFlow?.cancel()
        BillingManager.setup(context)
        // Both loaders launch their own long-lived loops in repositoryScope, so the Job returned
        // by setup completes without waiting for them.
        loadUserCoins()
        loadCoinHistory()
    }

    /**
     * Reports the close outcome in its own coroutine, so the caller never waits for it and a
     * failure there is only printed.
     */
    private fun postCoinResult(i: Int, string: String, string2: String) = repositoryScope.launch {
        ReportPurchaseFailedCoroutine(i, string, string2).run()
    }

    /**
     * Cancels the opened purchase transaction and removes it from the local store
     */
    private fun cancelPurchaseCoin(transaction: IabOpenedTransaction?) = repositoryScope.launch {
        // A null transaction returns at once, without a backend call or a store change.
        val transID = transaction ?: return@launch
        val request = ApiRequest.CoinPurchaseCancelRequest(transID.id, transID.trackingId)
        try {
            val result = request.send()
            DebugLog.log("PurchaseCoinCancel", result.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The local removal runs whether the backend call succeeded or threw, so
        // restorePendingTransaction no longer sees this transaction.
        iabTransactionDataStore.omitOpenedTransaction(transID)
    }

    /**
     * Each call handles only the head of the finished list, and the chain continues through the
     * delayed callback. With [T1, T2], T1 is sent and removed, T2 follows two seconds later, and
     * two seconds after that the empty list resets the flag. If sending T1 throws, T1 stays at the
     * head and is retried every two seconds.
     */
    private fun retryUnclosedPurchases(store: IabTransactionDataStore) {
        // 1. 残っている未定完了取引をリストアップ
        val list = store.getFinishedTransactions()
        if (list.isEmpty()) {
            setupDone = false
            return
        }
        // 2. 先頭に対して closePurchaseCoin を実行
        retryUnclosedPurchaseTransaction(store, list.first())
    }

    /**
     * Launched separately, so fetchCoins returns before the SKU details query has finished.
     */
    private fun handleCoinResult(result: ApiResult2<Coin>) = repositoryScope.launch {
        fetchCoinSkuDetails(result)
    }

    fun purchaseCoin(
        openedTransaction: IabOpenedTransaction,
        purchase: Purchase,
        closeImmediately: Boolean = true
    ) = repositoryScope.launch {
        // closeImmediately is passed on as finish, which decides whether DeveloperError and
        // unmatched results publish a state.
        consumeProduct(purchase, openedTransaction, closeImmediately)
    }

    /**
     * Starts the retry chain for unclosed purchases unless it is already running
     */
    fun startRetryUnclosedPurchases(store: IabTransactionDataStore) {
        // The flag stays true until retryUnclosedPurchases finds an empty list, so a second call
        // while a chain is running does nothing.
        if (setupDone) return

        setupDone = true
        retryUnclosedPurchases(store)
    }

    fun retryTransaction(data: IabFinishedTransaction) = repositoryScope.launch {
        // This path publishes its outcome to dataStore, unlike the retry chain, whose returned
        // state is discarded.
        closePurchaseCoin(data)
    }

    private fun retryUnclosedPurchaseTransaction(
        store: IabTransactionDataStore,
        transaction: IabFinishedTransaction
    ) = repositoryScope.launch {
        try {
            // Any reason code returns a state without throwing and leads to removal; only an
            // exception from the request keeps the transaction for the next round.
            sendFinishedTransaction(transaction)
            store.omitFinishedTransaction(transaction)
        } catch (e: Exception) {
            // 失敗してもリトライチェーンは継続しておく
            e.printStackTrace()
        }
        // 2 秒待ち → 次へ
        postDelayedOnMain(2_000) {
            // Scheduling the next round on the main thread after a fixed delay keeps the chain to
            // one request every two seconds.
            retryUnclosedPurchases(store)
        }
    }

    /**
     * Clears the purchase state and the current opened transaction
     */
    fun clearPurchase(): Job = repositoryScope.launch {
        // Returns the published purchase state to its initial null value.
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
        // The receipt is sent Base64-encoded without line breaks, together with the signature,
        // exactly as closePurchaseCoin does.
        val result = ApiRequest.CoinPurchaseCloseRequest(
            transaction.id,
            transaction.trackingId,
            receiptB64,
            transaction.signature
        )
        // sendFinishedTransaction returns once retryClosePurchaseCoin has answered or thrown.
        repositoryScope.launch {
            // The inner coroutine is not a child of the caller. If the caller is cancelled, the
            // request still finishes, and its resume on the cancelled continuation is ignored.
            // runCatching turns a thrown error into a failed resume, which rethrows in the caller.
            continuation.resumeWith(runCatching { retryClosePurchaseCoin(result, transaction) })
        }
    }

    /**
     * Finds the opened transaction whose product belongs to the purchase
     */
    private fun findOpenedTransaction(purchase: Purchase): IabOpenedTransaction? {
        // Returns the earliest stored opened transaction whose SKU is among the purchase's SKUs,
        // or null when none matches. With stored [A:sku1, B:sku2] and a purchase of sku2, the
        // result is B.
        return iabTransactionDataStore.getOpenedTransactions()
            .filter { purchase.skus.contains(it.sku) }
            .firstOrNull()
    }

    private fun loadUserCoins(): Job = repositoryScope.launch {
        // The loop runs for as long as the connection channel stays open, so this Job stays active
        // until that channel closes or is cancelled.
        subscribeBillingConnection()
    }

    private fun loadCoinHistory(): Job = repositoryScope.launch {
        // Like the connection loop, this Job lives until the purchase result channel closes or is
        // cancelled.
        subscribeBillingResult()
    }

    private fun startRestorePendingTransaction(): Job = repositoryScope.launch {
        restorePendingTransaction()
    }

    fun purchaseCoinWithActivity(
        coin: Coin2,
        trackingId: String,
        activity: Activity
    ): Job = repositoryScope.launch {
        // trackingId becomes the token of the opened transaction that is saved before the billing
        // flow is launched.
        startPurchaseTransaction(coin, trackingId, activity)
    }

    fun loadUserCoinExpirations(): Job = repositoryScope.launch {
        // Loads coin master data, then SKU details, and the result lands in coinFlowStore.
        fetchCoins()
    }

    fun loadUserCoinPurchases(): Job = repositoryScope.launch {
        // Refreshes the user's coin balance into userCoinStore.
        fetchUserCoin()
    }

    fun loadCoinExpirations(page: Int, perPage: Int): Job = repositoryScope.launch {
        // page and perPage are passed as the paidFlag and days arguments of
        // fetchUserCoinExpirations.
        fetchUserCoinExpirations(page, perPage)
    }

    fun loadCoinHistories(page: Int, perPage: Int): Job = repositoryScope.launch {
        FetchUserCoinHistoriesCoroutine(page, perPage).run()
    }

    fun loadCoinPurchases(page: Int, perPage: Int): Job = repositoryScope.launch {
        FetchUserCoinPurchasesCoroutine(page, perPage).run()
    }

    fun useCoin(coin: Coin2): Job = repositoryScope.launch {
        // The backend's answer arrives as a PurchaseState on dataStore, not through the returned
        // Job.
        OpenPurchaseCoinCoroutine(coin).run()
    }

    fun loadCoinBalance(): Job = repositoryScope.launch {
        // Only the purchases store is set back to null.
        ResetUserCoinPurchasesCoroutine().run()
    }

    fun loadCoinPackages(): Job = repositoryScope.launch {
        // Clears every store, the error channel and the current cancel target.
        ResetCoroutine().run()
    }

    fun loadCoinSettings(): Job = repositoryScope.launch {
        // Only the error channel is cleared.
        ResetErrorCoroutine().run()
    }

    fun resetUserCoinExpirations(): Job = repositoryScope.launch {
        ResetUserCoinExpirationsCoroutine().run()
    }

    fun loadCoinTransactions(): Job = repositoryScope.launch {
        ResetUserCoinHistoriesCoroutine().run()
    }

    /**
     * Sends the coin data to the backend
     */
    fun grantCoinByAgeGroup(ageGroup: Rank, coin: Coin2): Job = repositoryScope.launch {
        // The outcome is published to dataStore as CoinSelected, Cancelled or Failed.
        sendAgeGroup(ageGroup, coin)
    }

    fun observeUserCoinExpirations(): ReceiveChannel<ApiResult2<UserCoinExpiration>?> {
        // Each call opens a new subscription that first receives the current value; the caller
        // must cancel it to stop receiving.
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

    fun observeCancelTransactions(): ReceiveChannel<ErrorEvent?> {
        // Receives the NetworkError events sent by the fetch methods, not purchase cancellations.
        return eventChannel.openSubscription()
    }

    fun observePurchaseState(): ReceiveChannel<PurchaseState?> {
        return dataStore.openSubscription()
    }

    fun observeUserCoin(): ReceiveChannel<ApiResult2<UserCoin>?> {
        return userCoinStore.openSubscription()
    }

    /**
     * Closes a finished transaction and publishes the result. OK gives Idle, VERIFY_FAILED gives
     * FinishedFailed, and any other code, an empty response or an exception gives
     * FinishedRestored.
     */
    suspend fun closePurchaseCoin(transaction: IabFinishedTransaction) {
        val receipt = Base64.encodeToString(transaction.receipt.toByteArray(), Base64.NO_WRAP)
        val request = ApiRequest.CoinPurchaseCloseRequest(
            transaction.id,
            transaction.trackingId,
            receipt,
            transaction.signature
        )
        try {
            val response = request.send()
            DebugLog.log("PurchaseCoinClose", response.toString())
            // A null response or an empty decoded list yields null and takes the invalid-response
            // branch.
            val purchaseCoinResponse =
                (response?.decodeData(ClosePurchaseCoinResponse.serializer()) ?: emptyList()).firstOrNull()
            if (purchaseCoinResponse != null) {
                when (val reasonCode = purchaseCoinResponse.toReasonCode) {
                    // Only OK settles the purchase without a retry. Every other reason code goes
                    // through postCoinResult.
                    ReasonCode.OK -> {
                        dataStore.send(PurchaseState.Idle())
                    }

                    ReasonCode.VERIFY_FAILED -> {
                        dataStore.send(PurchaseState.FinishedFailed(transaction))
                        postCoinResult(
                            transaction.id,
                            transaction.trackingId,
                            reasonCode.name
                        )
                    }

                    else -> {
                        dataStore.send(PurchaseState.FinishedRestored(transaction))
                        postCoinResult(
                            transaction.id,
                            transaction.trackingId,
                            reasonCode.name
                        )
                    }
                }
            } else {
                dataStore.send(PurchaseState.FinishedRestored(transaction))
                postCoinResult(
                    transaction.id,
                    transaction.trackingId,
                    "invalid response"
                )
            }
        } catch (e: Exception) {
            // An exception marks the transaction FinishedRestored but skips
            // postCoinResult.
            e.printStackTrace()
            dataStore.send(PurchaseState.FinishedRestored(transaction))
        }
    }

    suspend fun consumeProduct(
        purchase: Purchase,
        openedTransaction: IabOpenedTransaction,
        finish: Boolean
    ) {
        DebugLog.log("consumeProduct", "start")
        // Each branch below depends on the consume result; for DeveloperError the opened
        // transaction stays in the store.
        val result = BillingManager.consume(purchase)
        if (result is PurchaseResult.Purchased) {
            // The opened transaction is removed before the close request. This path does not add
            // the finished transaction to the store's finished list; it closes it directly through
            // retryTransaction.
            iabTransactionDataStore.omitOpenedTransaction(openedTransaction)
            val finishedTransaction = IabFinishedTransaction(
                openedTransaction.id,
                openedTransaction.trackingId,
                purchase.originalJson,
                purchase.signature
            )
            retryTransaction(finishedTransaction)
        } else if (result is PurchaseResult.DeveloperError) {
            if (finish) {
                dataStore.send(PurchaseState.Dismissed())
            }
        } else if (result is PurchaseResult.ItemNotOwned) {
            // The transaction is removed locally at once, then cancelled on the backend, which
            // removes it again after the request.
            iabTransactionDataStore.omitOpenedTransaction(openedTransaction)
            cancelPurchaseCoin(openedTransaction)
        } else {
            if (finish) {
                // Results other than the three named kinds are only published, and only when
                // finish is true.
                dataStore.send(PurchaseState.Verified(result))
            }
        }
    }

    suspend fun fetchCoinSkuDetails(coins: ApiResult2<Coin>) {
        // Coins with an empty identifier are never queried, so they also never match below.
        // For coins A, B (empty) and C, with details for A and C, the list is [A, C].
        val skus = coins.data.map { it.identifier }.filter { it.isNotEmpty() }
        val details = BillingManager.querySkuDetails(skus)
        // Output order follows coins.data. A coin matched by two details entries would be added
        // twice. An empty details list still publishes an empty list along with the request and
        // response.
        val list = mutableListOf<Coin2>()
        for (coin in coins.data) {
            for (skuDetail in details) {
                if (coin.identifier == skuDetail.sku) {
                    list.add(Coin2(coin, skuDetail))
                }
            }
        }
        coinFlowStore.send(ApiResult2(coins.api, list, coins.response))
    }

    suspend fun fetchCoins() {
        val coinRequest = ApiRequest.CoinRequest()
        try {
            val response = coinRequest.send()
            val coins = response?.decodeData(Coin.serializer()) ?: emptyList()
            // A null response makes the non-null assertion throw, and the catch below reports that
            // as a NetworkError event.
            handleCoinResult(
                ApiResult2(
                    coinRequest,
                    coins,
                    response!!
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            eventChannel.send(ErrorEvent(coinRequest, ApiResult.NetworkError(e)))
        }
    }

    suspend fun fetchUserCoin() {
        // Re-emit the cached value before refreshing it
        userCoinStore.value?.let {
            userCoinStore.send(it)
        }
        val userCoinRequest = ApiRequest.MyCoinRequest()
        try {
            val response = userCoinRequest.send()
            val userCoins = response?.decodeData(UserCoin.serializer()) ?: emptyList()
            // As in fetchCoins, a null response ends up as a NetworkError event instead of a store
            // update.
            userCoinStore.send(
                ApiResult2(
                    userCoinRequest,
                    userCoins,
                    response!!
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            eventChannel.send(ErrorEvent(userCoinRequest, ApiResult.NetworkError(e)))
        }
    }

    suspend fun fetchUserCoinExpirations(paidFlag: Int, days: Int) {
        val myCoinExpirationRequest = ApiRequest.MyCoinExpirationsRequest(paidFlag, days)
        try {
            val response = myCoinExpirationRequest.send()
            val userCoinExpirations =
                response?.decodeData(UserCoinExpiration.serializer()) ?: emptyList()
            // On failure this store keeps its old value, and only the error channel changes.
            userCoinExpirationStore.send(
                ApiResult2(
                    myCoinExpirationRequest,
                    userCoinExpirations,
                    response!!
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            eventChannel.send(ErrorEvent(myCoinExpirationRequest, ApiResult.NetworkError(e)))
        }
    }

    /**
     * Subscribers of every store receive null, and the purchase and error channels are cleared
     * too.
     */
    class ResetCoroutine {
        suspend fun run() {
            coinFlowStore.send(null)
            userCoinStore.send(null)
            userCoinExpirationStore.send(null)
            userCoinHistoryStore.send(null)
            userCoinPurchaseStore.send(null)

            dataStore.send(null)
            eventChannel.send(null)

            cancelTransaction = null
        }
    }

    /**
     * Loads one page of coin history into userCoinHistoryStore; on failure an error event is sent
     * instead.
     */
    class FetchUserCoinHistoriesCoroutine(
        private val page: Int,
        private val pageSize: Int
    ) {
        suspend fun run() {
            val request = ApiRequest.MyCoinHistoryRequest(
                page, pageSize
            )
            try {
                val response = request.send()
                val get = response?.decodeData(UserCoinHistory.serializer()) ?: emptyList()
                userCoinHistoryStore.send(
                    ApiResult2(request, get, response!!)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                eventChannel.send(ErrorEvent(request, ApiResult.NetworkError(e)))
            }
        }
    }

    /**
     * Loads one page of coin purchases into userCoinPurchaseStore; on failure an error event is
     * sent instead.
     */
    class FetchUserCoinPurchasesCoroutine(
        private val page: Int,
        private val pageSize: Int
    ) {
        suspend fun run() {
            val request = ApiRequest.MyCoinPurchasesRequest(
                page, pageSize
            )
            try {
                val response = request.send()
                val get = response?.decodeData(UserCoinPurchase.serializer()) ?: emptyList()
                userCoinPurchaseStore.send(
                    ApiResult2(request, get, response!!)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                eventChannel.send(ErrorEvent(request, ApiResult.NetworkError(e)))
            }
        }
    }

    class ResetUserCoinExpirationsCoroutine {
        suspend fun run() {
            userCoinExpirationStore.send(null)
        }
    }

    class ResetUserCoinPurchasesCoroutine {
        suspend fun run() {
            userCoinPurchaseStore.send(null)
        }
    }

    class ResetErrorCoroutine {
        suspend fun run() {
            eventChannel.send(null)
        }
    }

    class ResetUserCoinHistoriesCoroutine {
        suspend fun run() {
            userCoinHistoryStore.send(null)
        }
    }

    /**
     * Opens a purchase on the backend. Example: priceAmountMicros 120000000 is sent as 120.0. OK
     * publishes CoinTracked with the tracking id, CHECK_AGE_GROUP publishes CoinAwarded and
     * OVER_LIMIT publishes OverLimit. Other codes publish nothing, an empty response publishes
     * Cancelled and an exception publishes Failed.
     */
    class OpenPurchaseCoinCoroutine(private val coin: Coin2) {
        suspend fun run() {
            // price is sent in currency units, converted from micros
            val request = ApiRequest.CoinPurchaseOpenRequest(
                coin.coin.id,
                coin.skuDetails.priceAmountMicros / 1000000f,
                coin.skuDetails.priceCurrencyCode
            )
            try {
                val response = request.send()
                val list = response?.decodeData(OpenPurchaseCoinResponse.serializer()) ?: emptyList()
                val uuid =
                    list.firstOrNull()
                if (uuid != null) {
                    when (uuid.getReasonCode) {
                        PurchaseCoinReasonCode.OK -> dataStore.send(
                            PurchaseState.CoinTracked(coin, uuid.trackingId)
                        )
                        PurchaseCoinReasonCode.CHECK_AGE_GROUP -> dataStore.send(
                            PurchaseState.CoinAwarded(coin)
                        )
                        PurchaseCoinReasonCode.OVER_LIMIT -> dataStore.send(PurchaseState.OverLimit())
                        else -> {}
                    }
                } else {
                    dataStore.send(PurchaseState.Cancelled())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val error = ErrorEvent(request, ApiResult.NetworkError(e))
                dataStore.send(PurchaseState.Failed(error))
            }
        }
    }

    /**
     * Sends one failure report; an exception is printed and the report is not retried.
     */
    class ReportPurchaseFailedCoroutine(
        private val errorCode: Int,
        private val purchaseId: String,
        private val message: String
    ) {
        suspend fun run() {
            val request = ApiRequest.CoinPurchaseFailedRequest(
                errorCode,
                purchaseId,
                message
            )
            try {
                val result = request.send()
                DebugLog.log("PurchaseCoinFailed", result.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private suspend fun restorePendingTransaction() {
            DebugLog.log("restorePendingTransaction", "start")
            // Matches each stored opened transaction with the first owned purchase of its SKU and
            // restarts consumption through purchaseCoin. Each launch runs on its own, so the loop
            // does not wait for them.
            val pendingPurchases = BillingManager.queryPurchases()
            for (transaction in iabTransactionDataStore.getOpenedTransactions()) {
                DebugLog.log("restorePendingTransaction", pendingPurchases.toString())
                val pendingPurchase = pendingPurchases.filter {
                    it.skus.contains(transaction.sku)
                }.firstOrNull()
                DebugLog.log("restorePendingTransaction", pendingPurchase.toString())
                if (pendingPurchase != null) {
                    purchaseCoin(transaction, pendingPurchase)
                }
            }
        }
      //#retryClosePurchaseCoin
    private suspend fun retryClosePurchaseCoin(request: ApiRequest.CoinPurchaseCloseRequest, transaction: IabFinishedTransaction): PurchaseState {
            // Exceptions from send are not caught here; they reach sendFinishedTransaction through
            // runCatching. Unlike closePurchaseCoin, the state is returned and never sent to
            // dataStore.
            val resultList = request.send()?.decodeData(ClosePurchaseCoinResponse.serializer()) ?: emptyList()
            val response = resultList.firstOrNull()
            if (response != null) {
                when (val reasonCode = response.toReasonCode) {
                    ReasonCode.OK -> {
                        // OK also refreshes the user's coin balance through loadUserCoinPurchases.
                        loadUserCoinPurchases()
                        return PurchaseState.Idle()
                    }
                    else -> {
                        postCoinResult(transaction.id, transaction.trackingId, reasonCode.name)
                        return when (reasonCode) {
                            ReasonCode.VERIFY_FAILED -> {
                                PurchaseState.FinishedFailed(transaction)
                            }
                            else -> {
                                PurchaseState.FinishedRestored(transaction)
                            }
                        }
                    }
                }
            }
            // Reached only when the response is null or decodes to an empty list.
            postCoinResult(transaction.id, transaction.trackingId, "invalid response")
            return PurchaseState.FinishedRestored(transaction)
        }
      //#sendAgeGroup
    private suspend fun sendAgeGroup(rank: Rank, coin: Coin2) {
            val request = ApiRequest.MyCoinAgeGroupRequest(ageGroup = rank)
            try {
                // Any first element counts as success, whatever its contents.
                val resultList = request.send()?.decodeData(AgeGroupResponse.serializer()) ?: emptyList()
                val response = resultList.firstOrNull()
                if (response != null) {
                    dataStore.send(PurchaseState.CoinSelected(coin))
                } else {
                    dataStore.send(PurchaseState.Cancelled())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                dataStore.send(PurchaseState.Failed(ErrorEvent(request, ApiResult.NetworkError(e))))
            }
        }
    private fun startPurchaseTransaction(coin: Coin2, token: String, activity: Activity) {
            val transaction = IabOpenedTransaction(coin.coin.id, coin.skuDetails.sku, token);
            // Saving before the billing flow launches lets findOpenedTransaction match the result
            // when it comes back.
            iabTransactionDataStore.saveOpenedTransaction(transaction)
            cancelTransaction = transaction
            BillingManager.launchBillingFlow(coin, activity)
        }
    private suspend fun subscribeBillingConnection() {
            var channel: ReceiveChannel<Boolean?>? = null
            try {
                channel = BillingManager.observeConnected()
                authFlow = channel
                // If observeConnected returns null, the method returns at once; the finally block
                // still runs.
                for (connected in channel ?: return) {
                    DebugLog.log("billingConnectionChannel", connected.toString())
                    if (connected != null) {
                        if (connected) {
                            // A true value clears any purchase state, a false value asks
                            // BillingManager to reconnect, and null is ignored.
                            clearPurchase()
                        } else {
                            BillingManager.connect()
                        }
                    }
                }
            } finally {
                // Runs on normal end and on cancellation, for example when setup cancels authFlow.
                channel?.cancel()
            }
        }
    private suspend fun subscribeBillingResult() {
            var channel: ReceiveChannel<PurchaseResult?>? = null
            try {
                channel = BillingManager.observePurchaseResults()
                coinFlow = channel
                for (state in channel ?: return) {
                    if (state != null) {
                        DebugLog.log("billingResultChannel", state.toString())
                        when (state) {
                            is PurchaseResult.Purchased -> {
                                // A pending purchase only publishes Dismissed; its opened
                                // transaction stays in the store for restorePendingTransaction.
                                when (state.purchase.purchaseState) {
                                    Purchase.PurchaseState.PENDING -> {
                                        dataStore.send(PurchaseState.Dismissed())
                                    }
                                    else -> {
                                        val transaction = findOpenedTransaction(state.purchase)
                                        if (transaction != null) {
                                            purchaseCoin(transaction, state.purchase)
                                        } else {
                                            // When no opened transaction matches, the purchase is
                                            // not consumed and is only published as Verified.
                                            dataStore.send(PurchaseState.Verified(state))
                                        }
                                    }
                                }
                            }
                            is PurchaseResult.UserCanceled -> {
                                dataStore.send(PurchaseState.Completed())
                                // Publishes Completed, then cancels the current cancelTransaction
                                // on the backend; the field itself is not cleared here.
                                cancelPurchaseCoin(cancelTransaction)
                            }
                            is PurchaseResult.ItemAlreadyOwned -> {
                                // An already owned item only clears the purchase state and leaves
                                // the stored transactions as they are.
                                clearPurchase()
                            }
                            else -> {
                                dataStore.send(PurchaseState.Verified(state))
                            }
                        }
                    }
                }
            } finally {
                channel?.cancel()
            }
        }
}
