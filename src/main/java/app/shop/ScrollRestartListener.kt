/*
 * Holds back the banner auto-scroll while the carousel moves, restarting it 5 seconds after the
 * latest scroll callback.
 */
package app.shop

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView

internal class ScrollRestartListener(
	private val handler : Handler,
	private val scrollRunnable : AutoScrollRunnable
) : RecyclerView.OnScrollListener() {

	override fun onScrolled(recyclerView : RecyclerView, dx : Int, dy : Int) {
		super.onScrolled(recyclerView, dx, dy)

		// 一度スクロールが始まれば5secはリスタートさせない
		handler.removeCallbacksAndMessages(null)
		handler.postDelayed(scrollRunnable, 5000L)
	}

}
