package app.coin

import billing.Coin2
import billing.OpenPurchaseStatus
import jp.quameto.anitrip.entity.serializable.OpenPurchaseCoinResponse
import jp.quameto.anitrip.entity.serializable.UserCoinHistory
import jp.quameto.anitrip.entity.serializable.UserCoinPurchase
import util.EventChannel
import util.Spot

object CoinRepository {

    val coinFlowStore = Spot<CoinFlow?>(null)
    val userCoinStore = Spot<Int?>(null)
    val userCoinExpirationStore = Spot<List<UserCoinExpiration>?>(null)
    val userCoinHistoryStore = Spot<PagedResult<UserCoinHistory>?>(null)
    val userCoinPurchaseStore = Spot<PagedResult<UserCoinPurchase>?>(null)

    val dataStore = Spot<PurchaseState?>(null)

    val eventChannel = EventChannel<ErrorEvent?>()

    private var cancelTransaction: PaymentManager.TransactionCanceller? = null

    /**
     * Returns every store to null, clears the error channel and drops the pending transaction
     * canceller.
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

    class FetchUserCoinHistoriesCoroutine(
        private val page: Int,
        private val pageSize: Int
    ) {
        suspend fun run() {
            val request = ApiRequest.MyCoinHistoryRequest(
                page, pageSize
            )
            // Any failure, including decoding, leaves the history store unchanged and emits an
            // ErrorEvent with this request.
            try {
                val response = request.send()
                val get = response?.decodeList(UserCoinHistory.serializer()) ?: emptyList()
                // A null response gives an empty list but then fails the `!!` check below, so it
                // is reported through the catch as a network error.
                userCoinHistoryStore.send(
                    PagedResult(request, get, response!!)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                eventChannel.send(ErrorEvent(request, ApiResult.NetworkError(e)))
            }
        }
    }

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
                val get = response?.decodeList(UserCoinPurchase.serializer()) ?: emptyList()
                userCoinPurchaseStore.send(
                    PagedResult(request, get, response!!)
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
            // Sending null clears the last error for observers.
            eventChannel.send(null)
        }
    }

    class ResetUserCoinHistoriesCoroutine {
        suspend fun run() {
            userCoinHistoryStore.send(null)
        }
    }

    class OpenPurchaseCoinCoroutine(private val coin: Coin2) {
        /**
         * The price goes out as a Float in currency units, e.g. 1990000 micros / 1000000f = 1.99.
         */
        suspend fun run() {
            // price is sent in currency units, converted from micros
            val request = ApiRequest.CoinPurchaseOpenRequest(
                coin.coinItem.id,
                coin.skuDetails.priceAmountMicros / 1000000f,
                coin.skuDetails.priceCurrencyCode
            )
            try {
                val response = request.send()
                val list = response?.decodeList(OpenPurchaseCoinResponse.serializer()) ?: emptyList()
                // Only the first entry of the response is used. An empty or null response becomes
                // Cancelled.
                val uuid =
                    list.firstOrNull()
                if (uuid != null) {
                    // Any other status leaves dataStore unchanged.
                    when (uuid.status) {
                        OpenPurchaseStatus.OK -> dataStore.send(
                            PurchaseState.CoinTracked(coin, uuid.purchaseId)
                        )
                        OpenPurchaseStatus.CHECK_AGE_GROUP -> dataStore.send(
                            PurchaseState.CoinAwarded(coin)
                        )
                        OpenPurchaseStatus.OVER_LIMIT -> dataStore.send(PurchaseState.Loading())
                        else -> {}
                    }
                } else {
                    dataStore.send(PurchaseState.Cancelled())
                }
            } catch (e: Exception) {
                // Open failures go to dataStore as Failed, not to eventChannel, so purchase
                // observers see them as a state.
                e.printStackTrace()
                val error = ErrorEvent(request, ApiResult.NetworkError(e))
                dataStore.send(PurchaseState.Failed(error))
            }
        }
    }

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
                // The report result is only logged. Neither success nor failure changes any store.
                DebugLog.log("PurchaseCoinFailed", result.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
