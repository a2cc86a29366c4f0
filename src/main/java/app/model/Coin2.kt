package app.model

import com.android.billingclient.api.SkuDetails
import jp.quameto.anitrip.entity.serializable.Coin

/**
 * A coin of the coin list paired with the Play product it is bought as (matched through
 * Coin.identifier = SkuDetails.sku).
 */
data class Coin2(
    val coin: Coin,
    val skuDetails: SkuDetails
)
