/*
 * Binds shop banners into a carousel that loops. setBanners replaces the list and redraws every
 * page. Each bound page loads its banner's image and sends a click to the listener set by
 * setOnBannerClick. All pages use one holder type, so viewType is ignored.
 */
package app.shop

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.image.inflateView
import app.image.loadWallpaperThumbnail
import jp.quameto.anitrip.R
import jp.quameto.anitrip.entity.serializable.ShopBanner

/**
 * Banner pages of the shop carousel. The list repeats LOOP_COUNT times so the carousel can start in
 * the middle and scroll either way; position % banners.size is the banner shown.
 */
class BannerAdapter(private val context : Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	private var banners : List<ShopBanner> = emptyList()
	/**
	 * Does nothing until setOnBannerClick is called.
	 */
	private var onBannerClick : (ShopBanner) -> Unit = { }

	fun setBanners(newBanners : List<ShopBanner>) {
		banners = newBanners
		notifyDataSetChanged()
	}

	fun setOnBannerClick(listener : (ShopBanner) -> Unit) {
		onBannerClick = listener
	}

	override fun getItemCount() : Int {
		// With no banners the count is 0, so onBindViewHolder never runs and never divides by
		// zero. With 3 banners there are 3000 pages.
		return banners.size * LOOP_COUNT
	}

	override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
		// For example, with 3 banners, position 1501 gives 1501 % 3 = 1, which is the second
		// banner.
		val banner = banners[position % banners.size]
		holder as BannerItemViewHolder
		holder.imageView.loadWallpaperThumbnail(context, banner.bannerUri)
		// The lambda reads onBannerClick when the click happens, so a listener set later also
		// applies to pages that are already bound.
		holder.itemView.setOnClickListener { onBannerClick(banner) }
	}

	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder {
		return BannerItemViewHolder(parent)
	}

	private class BannerItemViewHolder(parent : ViewGroup)
		: RecyclerView.ViewHolder(
			parent.inflateView(R.layout.recycleritem_shop_banner)
		) {

		/**
		 * Looked up on the holder's first bind and reused after the holder is recycled.
		 */
		val imageView : ImageView by lazy { itemView.findViewById<ImageView>(R.id.bannerImageView) }
	}

	companion object {
		private const val LOOP_COUNT = 1000
	}
}
