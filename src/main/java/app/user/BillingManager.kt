/*
 * Wraps the Play Billing client in one process-wide object for buying and consuming in-app
 * products. setup builds the client with a purchase-update listener and starts the connection.
 * Connection state and purchase outcomes are sent on a main-thread scope into two conflated
 * broadcast channels, which callers read through observeConnected and observePurchaseResults.
 * Results of launchBillingFlow arrive only through that update listener, where mapResponseCode
 * turns each one into a PurchaseResult. consume, querySkuDetails and queryPurchases turn the
 * client's callbacks into suspend calls that return once, and like connect and launchBillingFlow
 * they need setup to have run first.
 */
package app.user

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.model.Coin2

object BillingManager {

    /**
     * Assigned only in setup; any client call made before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Only an OK code with a non-null purchase in PURCHASED state becomes Purchased; a pending
     * purchase under OK, or OK with no purchase, becomes UnknownResult, as do ERROR and any
     * unlisted code.
     */
    private fun mapResponseCode(
        responseCode: Int,
        purchase: Purchase?
    ): PurchaseResult {
        return when (responseCode) {
            BillingResponseCode.BILLING_UNAVAILABLE -> PurchaseResult.BillingUnavailable()
            BillingResponseCode.DEVELOPER_ERROR -> PurchaseResult.DeveloperError()
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> PurchaseResult.FeatureNotSupported()
            BillingResponseCode.ITEM_ALREADY_OWNED -> PurchaseResult.ItemAlreadyOwned()
            BillingResponseCode.ITEM_NOT_OWNED -> PurchaseResult.ItemNotOwned()
            BillingResponseCode.ITEM_UNAVAILABLE -> PurchaseResult.ItemUnavailable()
            BillingResponseCode.SERVICE_DISCONNECTED -> PurchaseResult.ServiceDisconnected()
            BillingResponseCode.SERVICE_UNAVAILABLE -> PurchaseResult.ServiceUnavailable()
            // Example: OK with a purchase whose state is PENDING yields UnknownResult, not
            // Purchased.
            BillingResponseCode.OK -> if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                PurchaseResult.Purchased(purchase)
            } else
                PurchaseResult.UnknownResult()
            BillingResponseCode.USER_CANCELED -> PurchaseResult.UserCanceled()
            BillingResponseCode.SERVICE_TIMEOUT -> PurchaseResult.Timeout()
            BillingResponseCode.ERROR -> PurchaseResult.UnknownResult() // エラー
            else -> PurchaseResult.UnknownResult()
        }
    }

    fun setup(context: Context) {
        // The first lambda parameter is a BillingResult despite its name; mapping reads its
        // responseCode later.
        val listener = PurchasesUpdatedListener { responseCode, purchases ->
            onPurchasesUpdated(
                responseCode,
                purchases
            )
        }
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(listener)
            .build()
        connect()
    }

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the scope, so later channel
     * sends still run.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Conflated, so a subscriber sees only the latest result: if two purchases are sent before it
     * reads, it gets just the second; null means no result yet.
     */
    private val purchaseResults = ConflatedBroadcastChannel<PurchaseResult?>(null)

    /**
     * Stays null until the first setup callback, then holds true or false.
     */
    private val connected = ConflatedBroadcastChannel<Boolean?>(null)

    private fun onPurchasesUpdated(
        responseCode: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Sending suspends and the library callback is not a coroutine, so the sends are launched
        // on the scope.
        scope.launch {
            DebugLog.log("onPurchasesUpdated", "responseCode:${responseCode.responseCode}")
            DebugLog.log("onPurchasesUpdated", "purchases:${purchases}")
            // With no purchases, one result is still sent so error and cancel codes reach
            // observers, e.g. USER_CANCELED with a null list gives UserCanceled.
            if (purchases.isNullOrEmpty()) {
                purchaseResults.send(mapResponseCode(responseCode.responseCode, null))
            } else {
                // Each purchase yields its own result, all using the same response code.
                for (purchase in purchases) {
                    purchaseResults.send(mapResponseCode(responseCode.responseCode, purchase))
                }
            }
        }
    }

    /**
     * Does nothing when the client is already ready; otherwise the outcome is published to
     * connected by ClientStateListener, and callers may call again after a disconnect.
     */
    fun connect() {
        if (billingClient.isReady) return
        val listener = ClientStateListener()

        billingClient.startConnection(listener)
    }

    private class ClientStateListener : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            val responseCode = result.responseCode
            if (responseCode == BillingResponseCode.OK) { // 初期化完了
                scope.launch {
                    // Sends only on a change, so repeated successful setups do not re-emit true to
                    // subscribers.
                    if (connected.value != true) connected.send(true)
                }
                DebugLog.log("onBillingSetupFinished", "Setup success. responseCode:${responseCode}")
            } else {
                scope.launch {
                    if (connected.value != false) connected.send(false)
                }
                DebugLog.log("onBillingSetupFinished", "Setup error. responseCode:${responseCode}")
            }
        }

        override fun onBillingServiceDisconnected() {
            scope.launch {
                if (connected.value != false) connected.send(false)
            }
            DebugLog.log("onBillingServiceDisconnected", "Service disconnected.")
        }

    }

    /**
     * Consumes the purchase by its token and suspends until the callback; because the purchase is
     * always passed in, an OK code gives Purchased only if that purchase is in PURCHASED state.
     */
    suspend fun consume(purchase: Purchase): PurchaseResult {
        return suspendCancellableCoroutine { continuation ->
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            billingClient.consumeAsync(
                consumeParams,
                object : ConsumeResponseListener {
                    override fun onConsumeResponse(
                        responseCode: BillingResult,
                        purchaseToken: String
                    ) {
                        DebugLog.log("consume", "responseCode:${responseCode.responseCode}")
                        continuation.resume(
                            mapResponseCode(
                                responseCode.responseCode,
                                purchase
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * Asks only for in-app product details, not subscriptions, for the given ids.
     */
    suspend fun querySkuDetails(skuList: List<String>): List<SkuDetails> {
        return suspendCancellableCoroutine { continuation ->
            val params =
                SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSkusList(skuList)
                    .build()

            billingClient.querySkuDetailsAsync(
                params,
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(
                        billingResult: BillingResult,
                        skuDetailsList: MutableList<SkuDetails>?
                    ) {
                        // Only a non-null list with response code 0 is passed on; every other case
                        // resumes with an empty list, so a failed query looks the same as one that
                        // matched nothing.
                        if (skuDetailsList != null && billingResult.responseCode == 0) {
                            continuation.resume(skuDetailsList)
                        } else continuation.resume(emptyList<SkuDetails>())
                    }
                }
            )
        }
    }

    /**
     * The purchase outcome is not returned here; it comes later through onPurchasesUpdated and
     * observePurchaseResults, and the BillingResult of this call is not returned.
     */
    fun launchBillingFlow(
        coin: Coin2,
        activity: Activity
    ) {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(coin.skuDetails)
            .build()
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Returns the owned in-app purchases as given; the result code is not checked.
     */
    suspend fun queryPurchases(): List<Purchase> {
        return suspendCancellableCoroutine { continuation ->
            billingClient.queryPurchasesAsync(
                BillingClient.SkuType.INAPP,
                object : PurchasesResponseListener {
                    override fun onQueryPurchasesResponse(
                        result: BillingResult,
                        purchases: List<Purchase>
                    ) {
                        continuation.resume(purchases)
                    }
                }
            )
        }
    }

    /**
     * Each call opens a new subscription that first receives the latest value, null included; the
     * caller must cancel it to stop receiving.
     */
    fun observePurchaseResults(): ReceiveChannel<PurchaseResult?> =
        purchaseResults.openSubscription()

    fun observeConnected(): ReceiveChannel<Boolean?> =
        connected.openSubscription()
}
