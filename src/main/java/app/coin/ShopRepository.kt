/*
 * Singleton that loads shop data over the network on a background IO scope and publishes each
 * outcome to its own conflated broadcast channel for subscribers to read. Each fetch method
 * launches a coroutine, sends one API request, decodes the response into a list and wraps it with
 * the request and raw response. Any exception is sent to the shared error channel instead, so the
 * data channel keeps its last value. The reset methods push null so subscribers can tell cleared
 * state apart from a loaded empty list.
 */
package app.coin

import jp.quameto.anitrip.entity.serializable.PurchasePremiumsReason
import jp.quameto.anitrip.entity.serializable.ShopBanner
import jp.quameto.anitrip.entity.serializable.ShopItem
import jp.quameto.anitrip.entity.serializable.ShopTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
object ShopRepository {

    /**
     * With a supervisor job, one failed coroutine does not cancel the scope or the other fetches
     * running in it.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.IO)

    // Conflated channels starting with null
    private val bannersState = ConflatedBroadcastChannel<ApiResult2<ShopBanner>?>(null)
    /**
     * These state channels start at null, so a new subscription gets null at once before the first
     * fetch, then only the latest value.
     */
    private val itemsState = ConflatedBroadcastChannel<ApiResult2<ShopItem>?>(null)
    private val titlesState = ConflatedBroadcastChannel<ApiResult2<ShopTitle>?>(null)

    // Conflated channels with no initial value
    private val shopTitleItemsChannel = BroadcastChannel<ApiResult2<ShopItem>?>(Channel.CONFLATED)
    private val shopItemDetailChannel = BroadcastChannel<ApiResult2<ShopItem>?>(Channel.CONFLATED)
    private val premiumsReasonsChannel = BroadcastChannel<ApiResult2<PurchasePremiumsReason>?>(Channel.CONFLATED)
    private val errorChannel = BroadcastChannel<ErrorEvent?>(Channel.CONFLATED)

    // Open subscriptions to the channels
    fun getBannersFlow() = bannersState.openSubscription()
    /**
     * Each call opens a new subscription, and the caller must cancel it when done. Intermediate
     * values are dropped if the reader is slow.
     */
    fun getItemsFlow() = itemsState.openSubscription()
    fun getTitlesFlow() = titlesState.openSubscription()
    fun getShopTitleItemsFlow() = shopTitleItemsChannel.openSubscription()
    fun getShopItemDetailFlow() = shopItemDetailChannel.openSubscription()
    fun getPremiumsReasonsFlow() = premiumsReasonsChannel.openSubscription()
    fun getErrorFlow() = errorChannel.openSubscription()

    // Update shop banners
    fun fetchShopBanners() = scope.launch {
        // The request is built outside the try block so that the catch block can put it in the
        // ErrorEvent.
        val request = ApiRequest.PremiumBannerRequest()
        try {
            val response = request.send()
            // A null response decodes to an empty list, but the response!! on the next line then
            // throws. The catch block reports that as a network error.
            val data = response?.decodeData(ShopBanner.serializer()) ?: emptyList()
            // Sending to a conflated channel never suspends. It replaces any value that no one has
            // read yet.
            bannersState.send(ApiResult2(request, data, response!!))
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures go only to the error channel, so subscribers to the data channel still see
            // the last good result.
            errorChannel.send(ErrorEvent(request, ApiResult.NetworkError(e)))
        }
    }

    // Update the shop item details
    fun fetchShopItem(id: Int) = scope.launch {
        // The id selects which single item the request fetches. The result goes to the detail
        // channel, not the list channel.
        val request = ApiRequest.PremiumRequest(id)
        try {
            val response = request.send()
            val data = response?.decodeData(ShopItem.serializer()) ?: emptyList()
            shopItemDetailChannel.send(ApiResult2(request, data, response!!))
        } catch (e: Exception) {
            e.printStackTrace()
            errorChannel.send(ErrorEvent(request, ApiResult.NetworkError(e)))
        }
    }

    // Update the shop items
    fun fetchShopItems() = scope.launch {
        val request = ApiRequest.PremiumsRequest()
        try {
            val response = request.send()
            val data = response?.decodeData(ShopItem.serializer()) ?: emptyList()
            itemsState.send(ApiResult2(request, data, response!!))
        } catch (e: Exception) {
            e.printStackTrace()
            errorChannel.send(ErrorEvent(request, ApiResult.NetworkError(e)))
        }
    }

    // Update the list of items under a specific title
    fun fetchShopTitleItems(id: Int) = scope.launch {
        val request = ApiRequest.PremiumTitleRequest(id)
        try {
            val response = request.send()
            val data = response?.decodeData(ShopItem.serializer()) ?: emptyList()
            // Items for one title share a single channel, so a later fetch for another id replaces
            // the earlier list.
            shopTitleItemsChannel.send(ApiResult2(request, data, response!!))
        } catch (e: Exception) {
            e.printStackTrace()
            errorChannel.send(ErrorEvent(request, ApiResult.NetworkError(e)))
        }
    }

    // Update the shop titles
    fun fetchShopTitles() = scope.launch {
        val request = ApiRequest.PremiumTitleListRequest()
        try {
            val response = request.send()
            val data = response?.decodeData(ShopTitle.serializer()) ?: emptyList()
            titlesState.send(ApiResult2(request, data, response!!))
        } catch (e: Exception) {
            e.printStackTrace()
            errorChannel.send(ErrorEvent(request, ApiResult.NetworkError(e)))
        }
    }

    // Exchange an item and publish the returned purchase reasons
    fun exchangeItem(id: Int) = scope.launch {
        // The exchange publishes its decoded purchase reasons, not updated item data. The lists
        // stay stale until they are fetched again.
        val request = ApiRequest.PremiumUpdateRequest(id)
        try {
            val response = request.send()
            val data = response?.decodeData(PurchasePremiumsReason.serializer()) ?: emptyList()
            premiumsReasonsChannel.send(ApiResult2(request, data, response!!))
        } catch (e: Exception) {
            e.printStackTrace()
            errorChannel.send(ErrorEvent(request, ApiResult.NetworkError(e)))
        }
    }

    // Reset all channels to null
    fun reset() = scope.launch {
        // This runs asynchronously like the fetches. A fetch launched earlier that completes
        // afterwards can overwrite these nulls.
        bannersState.send(null)
        itemsState.send(null)
        titlesState.send(null)
        shopTitleItemsChannel.send(null)
        shopItemDetailChannel.send(null)
        premiumsReasonsChannel.send(null)
        errorChannel.send(null)
    }

    // Reset only the error channel
    fun resetError() = scope.launch {
        // Subscribers read null as meaning no pending error.
        errorChannel.send(null)
    }

    // Reset only the shop item detail and related channels
    fun resetShopItemDetail() = scope.launch {
        // This clears the detail, exchange and error results and leaves the banner, item and title
        // lists intact.
        shopItemDetailChannel.send(null)
        premiumsReasonsChannel.send(null)
        errorChannel.send(null)
    }
}
