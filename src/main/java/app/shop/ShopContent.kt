/*
 * Row models for ShopAdapter; each subclass fixes the view type the adapter uses to choose its
 * holder.
 */
package app.shop

import jp.quameto.anitrip.entity.serializable.ShopBanner
import jp.quameto.anitrip.entity.serializable.ShopTitle

sealed class ShopContent {

	abstract val viewType : Int

	open class BannerContent(
		val banners : List<ShopBanner>
	) : ShopContent() {
		override val viewType : Int = 1
	}

	open class TitleContent(
		val value : ShopTitle
	) : ShopContent() {
		override val viewType : Int = 2
	}

}
