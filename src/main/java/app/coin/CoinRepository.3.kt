package app.coin

import android.app.Activity
import app.model.Rank
import app.purchase.Coin2
import app.purchase.ReasonCode
import app.user.BillingManager
import app.user.PurchaseResult
import com.android.billingclient.api.Purchase
import jp.quameto.anitrip.entity.serializable.AgeGroupResponse
import jp.quameto.anitrip.entity.serializable.ClosePurchaseCoinResponse
import jp.quameto.anitrip.entity.serializable.IabFinishedTransaction
import jp.quameto.anitrip.entity.serializable.IabOpenedTransaction
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Each locally opened transaction is finished only if a store purchase lists its SKU. Transactions
 * with no match stay opened.
 */
private suspend fun CoinRepository.restorePendingTransaction() {
        DebugLog.log("restorePendingTransaction", "start")
        val pendingPurchases = BillingManager.instance.queryPurchases()
        for (transaction in iabTransactionDataStore.getOpenedTransactions()) {
            DebugLog.log("restorePendingTransaction", pendingPurchases.toString())
            // If several purchases share the SKU, only the first is used.
            val pendingPurchase = pendingPurchases.filter {
                it.skus.contains(transaction.sku)
            }.firstOrNull()
            DebugLog.log("restorePendingTransaction", pendingPurchase.toString())
            if (pendingPurchase != null) {
                finishOpenedTransaction(transaction, pendingPurchase)
            }
        }
    }
  //#retryClosePurchaseCoin
private suspend fun CoinRepository.retryClosePurchaseCoin(request: ApiRequest.CoinPurchaseCloseRequest, transaction: IabFinishedTransaction): PurchaseState {
        // A null send result and an empty parse both become an empty list, and both end in the
        // invalid response branch.
        val resultList = request.send()?.parse(ClosePurchaseCoinResponse.serializer()) ?: emptyList()
        val response = resultList.firstOrNull()
        if (response != null) {
            // OK reloads coin purchases and returns Idle without posting a result. Every other
            // code is posted first.
            when (val reasonCode = response.toReasonCode()) {
                ReasonCode.OK -> {
                    loadUserCoinPurchases()
                    return PurchaseState.Idle()
                }
                else -> {
                    postCoinResultFor(transaction.id, transaction.trackingId, reasonCode.code)
                    return when (reasonCode) {
                        // Only VERIFY_FAILED gives a failed state. Every other non-OK code returns
                        // the transaction as restored.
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
        // A missing response is posted as invalid but still yields FinishedRestored rather than
        // failure.
        postCoinResultFor(transaction.id, transaction.trackingId, "invalid response")
        return PurchaseState.FinishedRestored(transaction)
    }
  //#sendAgeGroup
private suspend fun CoinRepository.sendAgeGroup(rank: Rank, coin: Coin2) {
        val request = ApiRequest.MyCoinAgeGroupRequest(rank = rank)
        try {
            val resultList = request.send()?.parse(AgeGroupResponse.serializer()) ?: emptyList()
            val response = resultList.firstOrNull()
            // An empty response cancels the selection instead of failing it. Only a thrown
            // exception becomes a network error.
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
private fun CoinRepository.startPurchaseTransaction(coin: Coin2, token: String, activity: Activity) {
        // The opened transaction is saved before the billing flow starts, so
        // restorePendingTransaction can find it later by SKU.
        val transaction = IabOpenedTransaction(coin.product.id, coin.skuDetails.sku, token);
        iabTransactionDataStore.saveOpenedTransaction(transaction)
        // This transaction is remembered so a UserCanceled result can cancel it.
        setCancelTransaction(transaction)
        BillingManager.instance.launchBillingFlow(coin, activity)
    }
private suspend fun CoinRepository.subscribeBillingConnection() {
        var channel: ReceiveChannel<Boolean?>? = null
        try {
            channel = BillingManager.instance.observeConnected()
            setAuthFlow(channel)
            // A null channel returns at once; the finally block then has nothing to cancel.
            for (connected in channel ?: return) {
                DebugLog.log("billingConnectionChannel", connected.toString())
                // Null values are skipped. True clears purchases and false starts a reconnect.
                if (connected != null) {
                    if (connected) {
                        clearPurchaseFor()
                    } else {
                        BillingManager.instance.connect()
                    }
                }
            }
        } finally {
            // This runs on every exit, including coroutine cancellation, so the channel is always
            // released.
            channel?.cancel()
        }
    }
private suspend fun CoinRepository.subscribeBillingResult() {
        var channel: ReceiveChannel<PurchaseResult?>? = null
        try {
            channel = BillingManager.instance.observePurchaseResults()
            setCoinFlow(channel)
            for (state in channel ?: return) {
                if (state != null) {
                    DebugLog.log("billingResultChannel", state.toString())
                    when (state) {
                        is PurchaseResult.Purchased -> {
                            when (state.purchase.purchaseState) {
                                // Pending purchases only dismiss the UI and are not finished here.
                                Purchase.PurchaseState.PENDING -> {
                                    dataStore.send(PurchaseState.Dismissed())
                                }
                                else -> {
                                    // Without a matching opened transaction, the result is sent as
                                    // Verified and nothing is finished.
                                    val transaction = findOpenedTransaction(state.purchase)
                                    if (transaction != null) {
                                        finishOpenedTransaction(transaction, state.purchase)
                                    } else {
                                        dataStore.send(PurchaseState.Verified(state))
                                    }
                                }
                            }
                        }
                        is PurchaseResult.UserCanceled -> {
                            // Completed is sent before the remembered transaction is cancelled.
                            dataStore.send(PurchaseState.Completed())
                            cancelPurchase(cancelTransaction)
                        }
                        is PurchaseResult.ItemAlreadyOwned -> {
                            clearPurchaseFor()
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
