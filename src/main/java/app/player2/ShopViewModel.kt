/*
 * Turns each of ShopRepository's flows into a LiveData once, when the view model is built, and
 * passes the screens' calls on to the repository's fetch, exchange and reset methods. Each
 * toLiveData call is handed cleanupActions, and onCleared runs that list, so the conversions end
 * with the view model.
 */
package app.player2

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.coin.ApiResult2
import app.coin.ErrorEvent
import app.coin.ShopRepository
import app.image.toLiveData
import jp.quameto.anitrip.entity.serializable.PurchasePremiumsReason
import jp.quameto.anitrip.entity.serializable.ShopBanner
import jp.quameto.anitrip.entity.serializable.ShopItem
import jp.quameto.anitrip.entity.serializable.ShopTitle

/**
 * The shop screens' view of ShopRepository: its channels as LiveData, its calls as the screens name them
 */
class ShopViewModel : ViewModel() {

    /**
     * It must be declared above the LiveData fields, because Kotlin runs property initializers in
     * declaration order, and the list would still be null when toLiveData first received it.
     */
    private val cleanupActions = mutableListOf<() -> Unit>()

    /**
     * These are stored fields rather than getters, so every observer of one view model shares the
     * same LiveData for each flow.
     */
    val titles: LiveData<ApiResult2<ShopTitle>?> = ShopRepository.getTitlesFlow().toLiveData(cleanupActions)
    val banners: LiveData<ApiResult2<ShopBanner>?> = ShopRepository.getBannersFlow().toLiveData(cleanupActions)
    val items: LiveData<ApiResult2<ShopItem>?> = ShopRepository.getItemsFlow().toLiveData(cleanupActions)
    val premiumItems: LiveData<ApiResult2<ShopItem>?> = ShopRepository.getShopTitleItemsFlow().toLiveData(cleanupActions)
    val featuredItems: LiveData<ApiResult2<ShopItem>?> = ShopRepository.getShopItemDetailFlow().toLiveData(cleanupActions)
    val purchaseReasons: LiveData<ApiResult2<PurchasePremiumsReason>?> =
        ShopRepository.getPremiumsReasonsFlow().toLiveData(cleanupActions)
    val messages: LiveData<ErrorEvent?> = ShopRepository.getErrorFlow().toLiveData(cleanupActions)

    // premiums/titlelist
    fun fetchTitles() = ShopRepository.fetchShopTitles()

    // premiums/banner
    fun fetchPurchaseReasons() = ShopRepository.fetchShopBanners()

    // premiums
    fun fetchFeaturedItems() = ShopRepository.fetchShopItems()

    // premiums?q=Title_id=
    fun fetchPremiumItems(titleId: Int) = ShopRepository.fetchShopTitleItems(titleId)

    // premiums/{id}
    fun fetchItemsPage(itemId: Int) = ShopRepository.fetchShopItem(itemId)

    // PUT premiums/{id}: exchanges the item for coins
    fun fetchBanners(itemId: Int) = ShopRepository.exchangeItem(itemId)

    /**
     * This only calls ShopRepository.resetError; nothing is restored here.
     */
    fun restoreItems() = ShopRepository.resetError()

    /**
     * This only calls ShopRepository.resetShopItemDetail.
     */
    fun refreshShop() = ShopRepository.resetShopItemDetail()

    /**
     * Runs every action that the toLiveData calls were given, once the view model is destroyed.
     */
    override fun onCleared() {
        cleanupActions.forEach { it() }
    }
}
