package app.coin

import android.util.Base64
import app.model.Coin2
import app.model.ReasonCode
import app.user.BillingManager
import app.user.PurchaseResult
import com.android.billingclient.api.Purchase
import jp.quameto.anitrip.entity.serializable.ClosePurchaseCoinResponse
import jp.quameto.anitrip.entity.serializable.Coin
import jp.quameto.anitrip.entity.serializable.IabFinishedTransaction
import jp.quameto.anitrip.entity.serializable.IabOpenedTransaction
import jp.quameto.anitrip.entity.serializable.UserCoin
import jp.quameto.anitrip.entity.serializable.UserCoinExpiration

object CoinRepository {
    suspend fun closePurchaseCoin(transaction: IabFinishedTransaction) {
        // NO_WRAP keeps the Base64 receipt on a single line, so no line breaks end up in the
        // request value.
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
            val purchaseCoinResponse =
                (response?.parseList(ClosePurchaseCoinResponse.serializer()) ?: emptyList()).firstOrNull()
            if (purchaseCoinResponse != null) {
                when (val reasonCode = purchaseCoinResponse.toReasonCode()) {
                    // Only OK settles the purchase without a retry. Every other reason code goes
                    // through retryOrEmitPurchaseError.
                    ReasonCode.OK -> {
                        dataStore.emit(PurchaseState.Idle())
                    }

                    // VERIFY_FAILED is the only code that marks the transaction FinishedFailed.
                    // All other codes mark it FinishedRestored.
                    ReasonCode.VERIFY_FAILED -> {
                        dataStore.emit(PurchaseState.FinishedFailed(transaction))
                        retryOrEmitPurchaseError(
                            transaction.id,
                            transaction.trackingId,
                            reasonCode.message
                        )
                    }

                    else -> {
                        dataStore.emit(PurchaseState.FinishedRestored(transaction))
                        retryOrEmitPurchaseError(
                            transaction.id,
                            transaction.trackingId,
                            reasonCode.message
                        )
                    }
                }
            } else {
                dataStore.emit(PurchaseState.FinishedRestored(transaction))
                retryOrEmitPurchaseError(
                    transaction.id,
                    transaction.trackingId,
                    "invalid response"
                )
            }
        } catch (e: Exception) {
            // An exception marks the transaction FinishedRestored but skips
            // retryOrEmitPurchaseError.
            e.printStackTrace()
            dataStore.emit(PurchaseState.FinishedRestored(transaction))
        }
    }

    suspend fun consumeProduct(
        purchase: Purchase,
        openedTransaction: IabOpenedTransaction,
        finish: Boolean
    ) {
        DebugLog.log("consumeProduct", "start")
        val result = BillingManager.instance.consume(purchase)
        if (result is PurchaseResult.Purchased) {
            // The opened transaction is removed only after consumption succeeds. On DeveloperError
            // or any other unhandled result it stays stored.
            iabTransactionDataStore.removeOpenedTransaction(openedTransaction)
            val finishedTransaction = IabFinishedTransaction(
                openedTransaction.id,
                openedTransaction.trackingId,
                purchase.originalJson,
                purchase.signature
            )
            // The consumed purchase's JSON and signature become the finished transaction that is
            // closed with the server.
            retryTransaction(finishedTransaction)
        } else if (result is PurchaseResult.DeveloperError) {
            // When finish is false, DeveloperError and other unhandled results leave the purchase
            // state unchanged.
            if (finish) {
                dataStore.emit(PurchaseState.Dismissed())
            }
        } else if (result is PurchaseResult.ItemNotOwned) {
            // When the item is not owned, the opened transaction is dropped and then cancelled.
            iabTransactionDataStore.removeOpenedTransaction(openedTransaction)
            cancelPurchase(openedTransaction)
        } else {
            if (finish) {
                dataStore.emit(PurchaseState.Verified(result))
            }
        }
    }

    suspend fun fetchCoinSkuDetails(coins: ApiResult2<Coin>) {
        // Coins with an empty identifierAndroid are never queried, so they also never match below.
        // For coins A, B (empty) and C, with details for A and C, the list is [A, C].
        val skus = coins.data.map { it.identifierAndroid }.filter { it.isNotEmpty() }
        val details = BillingManager.instance.querySkuDetails(skus)
        val list = mutableListOf<Coin2>()
        for (coin in coins.data) {
            // The output follows the order of coins.data. A coin is added once for each matching
            // detail.
            for (skuDetail in details) {
                if (coin.identifierAndroid == skuDetail.sku) {
                    list.add(Coin2(coin, skuDetail))
                }
            }
        }
        coinFlowStore.emit(ApiResult2(coins.api, list, coins.response))
    }

    suspend fun fetchCoins() {
        val coinRequest = ApiRequest.CoinRequest()
        try {
            val response = coinRequest.send()
            val coins = response?.parseList(Coin.serializer()) ?: emptyList()
            sendCoinData(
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
            userCoinStore.emit(it)
        }
        val userCoinRequest = ApiRequest.MyCoinRequest()
        try {
            val response = userCoinRequest.send()
            val userCoins = response?.parseList(UserCoin.serializer()) ?: emptyList()
            userCoinStore.emit(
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
                response?.parseList(UserCoinExpiration.serializer()) ?: emptyList()
            userCoinExpirationStore.emit(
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
}
