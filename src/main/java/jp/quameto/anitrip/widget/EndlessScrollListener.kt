package jp.quameto.anitrip.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A Listener class for a RecyclerView to detect if the RV is being scrolled and
 * if it's at the bottom then call the onLoadMore() method to load and append more data to the adapter
 */
abstract class EndlessScrollListener(
    private val layoutManager: LinearLayoutManager,
    // variables for loading threshold
    private var visibleThreshold: Int,
) : RecyclerView.OnScrollListener() {
    // variables to keep track of the last visible item, the visible child count and the total item count of the RV
    private var lastVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
    ) {
        // call the method on super
        super.onScrolled(recyclerView, dx, dy)
        // visible child count
        visibleItemCount = recyclerView.childCount
        // total item count
        totalItemCount = layoutManager.itemCount

        // obtain the last visible position using the layout manager
        lastVisibleItem = layoutManager.findLastVisibleItemPosition()

        // Fires once the last visible position is within visibleThreshold of the end. Example: 20
        // items, threshold 5, last visible 15. It fires again on each scroll while the condition
        // holds, so onLoadMore must tolerate repeat calls.
        if (totalItemCount <= lastVisibleItem + visibleThreshold) {
            onLoadMore()
        }
    }

    // abstract method for loading more data
    abstract fun onLoadMore()
}
