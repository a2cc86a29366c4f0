/*
 * Shows the user's coin expirations as a paged list that loads more as it is scrolled. Pages are
 * requested from an activity-scoped CoinViewModel using offset and pageSize. Its coinExpirations
 * and messages LiveData feed results and errors back into onExpirationsChanged and onErrorChanged.
 * The loading flag blocks overlapping requests, endReached stops paging once a short page arrives,
 * and each result rebuilds the adapter's items.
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
import app.coin.ui.CoinExpirationAdapter
import app.coin.ui.CoinExpirationItem
import app.image.hide
import app.image.setVisible
import app.image.show
import app.player2.CoinViewModel
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.entity.serializable.UserCoinExpiration
import jp.quameto.anitrip.fragment.BaseFragment
import jp.quameto.anitrip.widget.EndlessScrollListener

class UserCoinExpirationsFragment : BaseFragment() {

    inner class ExpirationScrollListener(layoutManager: LinearLayoutManager) : EndlessScrollListener(layoutManager, 2) {
        /**
         * Reads the outer fragment's flags, so no page is asked for once paging has ended or while
         * a page is in flight.
         */
        override fun onLoadMore() {
            if (endReached || loading) {
                return
            }

            requestPage()
        }
    }

    private lateinit var adapter: CoinExpirationAdapter

    /**
     * Scoped to the activity, so the instance and its LiveData are shared with anything else in
     * the same activity that asks for CoinViewModel.
     */
    private val viewModel: CoinViewModel by lazy {
        ViewModelProvider(activity!!, ViewModelProvider.NewInstanceFactory())
            .get(CoinViewModel::class.java)
    }

    private val pageSize = 10
    private var offset = 0
    private var loading = false
    private var endReached = false

    private fun observeViewModel() {
        viewModel.fetchNotices()

        viewModel.coinExpirations.observe(viewLifecycleOwner, this::onExpirationsChanged)
        viewModel.messages.observe(viewLifecycleOwner, this::onErrorChanged)
    }

    private fun onExpirationsChanged(
        result: ApiResult2<UserCoinExpiration>?,
    ) {
        result ?: return
        requireView().findViewById<View>(R.id.progressOverlay).hide()
        // With offset 0 and a full page of 10, offset becomes 10 and endReached stays false; a
        // following page of 4 sets endReached and ends the list with the bottom text item. An
        // empty page after the first also falls through and marks the end.
        if (result.data.isNotEmpty()) {
            requireView().findViewById<View>(R.id.errorOverlay).hide()
        } else if (offset == 0) {
            // Nothing to show at all: reuse the error overlay as the empty state
            requireView().findViewById<View>(R.id.errorOverlay).show()
            requireView().findViewById<TextView>(R.id.errorOverlayText).text =
                context!!.getText(R.string.empty_user_coin_expiration)
            requireView().findViewById<Button>(R.id.errorOverlayRetryButton).hide()
            return
        }
        offset += pageSize
        endReached = result.data.size < pageSize
        loading = false
        appendExpirations(result.data)
    }

    private fun onErrorChanged(result: ErrorEvent?) {
        result ?: return

        // The messages stream carries errors for requests of the shared view model, so only
        // failures of the expirations request change this screen.
        if (result.request is ApiRequest.MyCoinExpirationsRequest) {
            requireView().findViewById<View>(R.id.progressOverlay).hide()
            requireView().findViewById<View>(R.id.errorOverlay).show()
            // Clearing loading lets retry or scrolling request the same offset again, since offset
            // was not advanced.
            loading = false

            requireView().findViewById<TextView>(R.id.errorOverlayText).text = result.error.errorMessage
            viewModel.fetchBanners()
        }
    }

    private fun requestPage() {
        if (loading) {
            return
        }
        loading = true
        // The progress overlay is shown only for pages after the first and hidden for the first
        // request.
        requireView().findViewById<View>(R.id.progressOverlay).setVisible(offset != 0)
        viewModel.fetchCoinPurchases(offset, pageSize)
    }

    private fun appendExpirations(purchases: List<UserCoinExpiration>) {
        // Only data items are kept, which drops the previous trailing loading or bottom-text item
        // so exactly one trailer ends the new list.
        val oldItems = adapter.items
            .filterIsInstance<CoinExpirationItem.ExpirationDataItem>()
            .map { it }
        val items = ArrayList<CoinExpirationItem>()
        for (item in oldItems) {
            items.add(item)
        }
        for (purchase in purchases) {
            items.add(CoinExpirationItem.ExpirationDataItem(purchase))
        }
        if (endReached) {
            items.add(CoinExpirationItem.ExpirationBottomTextItem())
        } else {
            items.add(CoinExpirationItem.ExpirationLoadingItem())
        }
        adapter.items = items
    }

    private fun setupRecyclerView() {
        context ?: return
        adapter = CoinExpirationAdapter(requireContext())

        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addOnScrollListener(ExpirationScrollListener(layoutManager))

        requireView().findViewById<Button>(R.id.errorOverlayRetryButton).setOnClickListener(this::onRetryClick)
    }

    private fun onRetryClick(view: View) {
        requireView().findViewById<View>(R.id.errorOverlay).hide()
        requestPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_user_coin_expirations, container, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).supportActionBar?.apply {
            setTitle(R.string.user_coin_expirations)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before a result can be appended, and observers must be in place
        // before the first request is sent.
        setupRecyclerView()
        observeViewModel()
        requestPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
