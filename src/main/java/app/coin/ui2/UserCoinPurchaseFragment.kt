/*
 * Shows the user's coin purchases as a paged RecyclerView list, fetched pageSize items at a time
 * through the activity-scoped CoinViewModel. onViewCreated builds the list, subscribes to the view
 * model's purchase and message streams, and requests the first page; later pages are requested
 * when the scroll listener calls onLoadMore. The fields offset, loading and endReached are shared
 * between loadPage, onUsersChanged and onError to stop duplicate or needless requests. Each
 * arriving page is merged after the purchases already shown, followed by a loading or end footer.
 */
package app.coin.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.coin.ApiRequest
import app.coin.ApiResult2
import app.coin.ErrorEvent
import app.coin.ui.AdapterItem
import app.coin.ui.UserCoinPurchaseAdapter
import app.image.hide
import app.image.setVisible
import app.image.show
import app.player2.CoinViewModel
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.entity.serializable.UserCoinPurchase
import jp.quameto.anitrip.fragment.BaseFragment
import jp.quameto.anitrip.widget.EndlessScrollListener

class UserCoinPurchaseFragment : BaseFragment() {

    companion object {
        private val PAGING_BACK_THRESHOLD = 2
    }

    private lateinit var adapter: UserCoinPurchaseAdapter
    /**
     * Offset of the next page to request; it grows by pageSize after each handled result, so after
     * two pages it is 20.
     */
    private var offset = 0
    private var loading = false
    /**
     * Once true, onLoadMore stops requesting pages.
     */
    private var endReached = false

    private val pageSize = 10

    /**
     * Scoped to the activity, so the same instance is shared with anything else using that
     * activity as owner; activity!! throws if this is first read while detached.
     */
    private val viewModel by lazy {
        val fragmentActivity = activity!!
        val vmFactory = ViewModelProvider.NewInstanceFactory()
        ViewModelProvider(fragmentActivity, vmFactory)[CoinViewModel::class.java]
    }

    inner class ScrollListener(layoutManager: LinearLayoutManager) : EndlessScrollListener(layoutManager, PAGING_BACK_THRESHOLD) {
        override fun onLoadMore() {
            // Skips the request while one is in flight or after the last page has arrived.
            if (!endReached && !loading) {
                loadPage()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.restoreTransactions()
        viewModel.coinPurchases.observe(viewLifecycleOwner, ::onUsersChanged)
        viewModel.messages.observe(viewLifecycleOwner, ::onError)
    }

    private fun onUsersChanged(result: ApiResult2<UserCoinPurchase>?) {
        result ?: return

        requireView().findViewById<View>(R.id.progressOverlay).hide()
        if (result.data.isNotEmpty()) {
            requireView().findViewById<View>(R.id.errorOverlay).hide()
        } else if(offset == 0) {
            requireView().findViewById<View>(R.id.errorOverlay).show()
            requireView().findViewById<TextView>(R.id.errorOverlayMessage).text = context!!.getText(R.string.empty_user_coin_purchase)
            requireView().findViewById<Button>(R.id.errorOverlayRetryButton).hide()
            return
        }

        offset += pageSize
        // A page of 7 items with pageSize 10 gives 7 < 10, so no further page is requested.
        endReached = result.data.size < pageSize
        loading = false

        appendPurchases(result.data)
    }

    private fun onError(event: ErrorEvent?) {
        event ?: return

        // Only errors that carry a request for the purchases list are handled here; all others are
        // ignored.
        val request = event.request ?: return
        when (request) {
            is ApiRequest.MyCoinPurchasesRequest -> {
                requireView().findViewById<View>(R.id.progressOverlay).hide()
                requireView().findViewById<View>(R.id.errorOverlay).show()

                // offset is not advanced, so a retry or scroll asks for the same page again.
                loading = false
                requireView().findViewById<TextView>(R.id.errorOverlayMessage).text = event.error.errorMessage
                viewModel.fetchBanners()
            }
        }
    }

    private fun loadPage() {
        // Also guards calls from onRetryClick, which bypasses the scroll listener's check.
        if(loading) {
            return
        }
        loading = true
        requireView().findViewById<View>(R.id.progressOverlay).setVisible(offset != 0)
        viewModel.fetchTitles(offset, pageSize)
    }

    private fun appendPurchases(purchases: List<UserCoinPurchase>) {
        // Keep only the purchases already shown, dropping the trailing footer item
        val items = adapter.currentItems().filterIsInstance(AdapterItem.Purchase::class.java) as List<AdapterItem>

        val newPurchases = mutableListOf<AdapterItem>()
        items.toCollection(newPurchases)
        if(purchases.isNotEmpty()) {
            // Inserting at items.size places the new rows after the existing purchases; the footer
            // is then added last.
            newPurchases.addAll(items.size, purchases.map { AdapterItem.Purchase(it) })
        }
        if (endReached) {
            newPurchases.add(AdapterItem.EndItem())
        } else {
            newPurchases.add(AdapterItem.LoadingItem())
        }
        adapter.updateItems(newPurchases)
    }

    private fun setupRecyclerView() {
        val context = context ?: return
        adapter = UserCoinPurchaseAdapter(context)
        val layoutManager = LinearLayoutManager(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(ScrollListener(layoutManager))
        requireView().findViewById<Button>(R.id.errorOverlayRetryButton).setOnClickListener(::onRetryClick)
    }

    private fun onRetryClick(view: View) {
        requireView().findViewById<View>(R.id.errorOverlay).hide()
        loadPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_user_coin_purchases, container, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).supportActionBar?.setTitle(R.string.user_coin_purchases)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before observing so the adapter is set before any result reaches appendPurchases.
        setupRecyclerView()

        observeViewModel()

        loadPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
