/*
 * Lists shop rows: at most one banner carousel on top, then one row per title. setBanners and
 * setTitles each rebuild the whole row list from both stored lists. Each bind of the banner row
 * builds a paging carousel with a dots indicator and starts a 5-second auto-scroll on the holder's
 * own Handler, which ScrollRestartListener delays during scrolling and onViewRecycled stops.
 */
package app.shop

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.image.inflateView
import app.image.loadWallpaperThumbnail
import jp.quameto.anitrip.R
import jp.quameto.anitrip.entity.serializable.ShopBanner
import jp.quameto.anitrip.entity.serializable.ShopTitle
import jp.quameto.anitrip.widget.DotsIndicatorView

class ShopAdapter(
	private val context : Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	private var banners : List<ShopBanner> = emptyList()
	private var titles : List<ShopTitle> = emptyList()
	private var contents = arrayListOf<ShopContent>()
	/**
	 * Both are read at click time, so they may be set after rows are bound.
	 */
	var onBannerClick : (ShopBanner) -> Unit = { }
	var onTitleClick : (ShopTitle) -> Unit = { }

	// 画面幅（onCreateViewHolderで一度だけ取得する）
	private var screenWidth : Int = 0

	fun setBanners(newBanners : List<ShopBanner>) {
		banners = newBanners
		rebuildItems()
	}

	fun setTitles(newTitles : List<ShopTitle>) {
		titles = newTitles
		rebuildItems()
	}

	/**
	 * 2 banners and 3 titles give 4 rows with the banner row first; no banners gives only title
	 * rows.
	 */
	private fun rebuildItems() {
		contents = arrayListOf()
		if (banners.isNotEmpty()) {
			contents.add(ShopContent.BannerContent(banners))
		} // if
		for (title in titles) {
			contents.add(ShopContent.TitleContent(title))
		} // for
		this.notifyDataSetChanged()
	}

	override fun getItemCount() : Int {
		return contents.size
	}

	override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
		val item : ShopContent = contents[position]
		when (holder) {
			is BannerViewHolder -> run {
				val bannerContainer = item as ShopContent.BannerContent
				// A new layout manager, adapter and snap helper are made on every bind, so a
				// recycled holder starts fresh.
				val layoutManager = LinearLayoutManager(context)
				layoutManager.orientation = LinearLayoutManager.HORIZONTAL
				holder.recyclerView.layoutManager = layoutManager
				val bannerAdapter = BannerAdapter(context)
				val snapHelper : SnapHelper = PagerSnapHelper()
				// PagerSnapHelper throws if a fling listener is already set, and an earlier bind
				// leaves one behind along with its scroll listeners.
				holder.recyclerView.onFlingListener = null
				holder.recyclerView.clearOnScrollListeners()
				snapHelper.attachToRecyclerView(holder.recyclerView)

				holder.recyclerView.adapter = bannerAdapter
				holder.dotsIndicatorView.bindToRecyclerView(
					holder.recyclerView, layoutManager, banners.size
				)
				bannerAdapter.setBanners(bannerContainer.banners)
				bannerAdapter.setOnBannerClick { onBannerClick(it) }

				val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
				val size = Point()
				windowManager.defaultDisplay.getRealSize(size)
				val width = size.x

				// With width 1080 this is 108 px, used as the start offset of the first shown
				// banner.
				val margin = (width * (1 - 0.8f) / 2).toInt()
				val initialOffset = margin
				// ループ表示のため、初期表示の位置を先頭から離れた位置にしておく。
				layoutManager.scrollToPositionWithOffset(
					banners.size * 500, initialOffset
				)
				// 一度スクロールさせて表示を更新する。
				holder.recyclerView.smoothScrollBy(1, 0)
				val handler = holder.handler
				// Clears a loop left by an earlier bind so only one runs per holder.
				handler.removeCallbacksAndMessages(null)
				val scrollRunnable = AutoScrollRunnable(holder, width, handler)
				handler.postDelayed(scrollRunnable, 5000L)
				// Sharing the runnable lets a user scroll push the next auto step back to 5
				// seconds after movement ends.
				holder.recyclerView.addOnScrollListener(
					ScrollRestartListener(handler, scrollRunnable)
				)
			} // run
			is TitleViewHolder -> run {
				val titleContainer = item as ShopContent.TitleContent

				holder.titleTexView.text = titleContainer.value.titleName
				holder.countTextView.text = titleContainer.value.titleSizeString
				holder.imageView.loadWallpaperThumbnail(context, titleContainer.value.thumbnailUri)
				holder.itemView.setOnClickListener {
					// Reports the title captured when this row was bound.
					onTitleClick((item as ShopContent.TitleContent).value)
				}
			} // run
		} // when
	}

	override fun onViewRecycled(holder : RecyclerView.ViewHolder) {
		// Stops the loop, which would otherwise keep scrolling this holder after it leaves the
		// list.
		if (holder is BannerViewHolder) {
			holder.handler.removeCallbacksAndMessages(null)
		} // if
	}

	override fun getItemViewType(position : Int) : Int {
		return contents[position].viewType
	}

	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder {
		if (screenWidth == 0) {
			val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
			val size = Point()
			windowManager.defaultDisplay.getRealSize(size)
			screenWidth = size.x
		} // if
		// The holder kind comes from the first row with this type; a type with no row falls back
		// to a title holder.
		val item = contents.find { v -> v.viewType == viewType }
		return if (item is ShopContent.BannerContent) {
			BannerViewHolder(parent)
		} else {
			TitleViewHolder(parent)
		}
	}

	private class TitleViewHolder(parent : ViewGroup)
		: RecyclerView.ViewHolder(
			parent.inflateView(R.layout.recycleritem_shop_title)
		) {

		val titleTexView : TextView by lazy { itemView.findViewById<TextView>(R.id.titleTextView) }
		val countTextView : TextView by lazy { itemView.findViewById<TextView>(R.id.countTextView) }
		val imageView : ImageView by lazy { itemView.findViewById<ImageView>(R.id.imageView) }

	}

	internal class BannerViewHolder(parent : ViewGroup)
		: RecyclerView.ViewHolder(
			parent.inflateView(R.layout.recycleritem_shop_carousel_item)
		) {

		val dotsIndicatorView : DotsIndicatorView by lazy { itemView.findViewById<DotsIndicatorView>(R.id.dotsIndicatorView) }
		val recyclerView : RecyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.recyclerView) }
		/**
		 * Bound to the looper of the thread creating the holder, so posted scrolls run on that
		 * thread.
		 */
		val handler = Handler()

	}

	companion object {

	}

}
