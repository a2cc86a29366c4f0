/*
 * Steps a banner carousel sideways by 80% of the given width, then reposts itself to repeat 5
 * seconds later.
 */
package app.shop

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView

internal class AutoScrollRunnable(
	private val holder : RecyclerView.ViewHolder,
	private val screenWidth : Int,
	private val handler : Handler
) : Runnable {

	override fun run() {
		(holder as ShopAdapter.BannerViewHolder).recyclerView.smoothScrollBy(
			(screenWidth * 0.8f).toInt(), 0
		)
		handler.postDelayed(
			this,
			5000L
		)
	}

}
