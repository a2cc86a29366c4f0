/*
 * Shows the user's coin history as a paged list. After the view is created, it sets up the
 * RecyclerView and the retry button, observes the activity-scoped CoinViewModel's coinHistory and
 * messages, and requests the first page. Paging state lives in offset, loading and
 * lastPageReached. fetchPage sets loading, a delivered page advances offset by pageSize and clears
 * loading, and the scroll listener asks for more only when neither flag blocks it. Each page is
 * appended to the adapter, followed by a loading row or an end-of-list row.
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
import app.coin.ui.CoinHistoryAdapter
import app.coin.ui.CoinHistoryItem
import app.image.hide
import app.image.setVisible
import app.image.show
import app.player2.CoinViewModel
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.entity.serializable.UserCoinHistory
import jp.quameto.anitrip.fragment.BaseFragment
import jp.quameto.anitrip.widget.EndlessScrollListener

class UserCoinHistoryFragment : BaseFragment() {
    /**
     * Created only in setupRecyclerView, and only when a context exists; using it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: CoinHistoryAdapter
    /**
     * Number of rows requested so far. A value of 0 means nothing has loaded yet, which is how
     * onHistoriesLoaded decides to show the empty-history message.
     */
    private var offset = 0
    /**
     * Prevents overlapping requests: fetchPage sets it, and a delivered page or a history-request
     * error clears it.
     */
    private var loading: Boolean = false
    /**
     * Set when a page returns fewer than pageSize rows, which stops the scroll listener from
     * loading more.
     */
    private var lastPageReached: Boolean = false

    private val viewModel: CoinViewModel by lazy {
        ViewModelProvider(
            activity!!,
            ViewModelProvider.NewInstanceFactory()
        )[CoinViewModel::class.java]
    }

    // 1回の読み込み件数
    private val pageSize = 10

    /**
     * Calls fetchRewards first, then registers both observers on the view lifecycle so they stop
     * when the view is destroyed.
     */
    private fun observeViewModel() {
        viewModel.fetchRewards()
        // コイン履歴
        viewModel.coinHistory.observe(viewLifecycleOwner) { onHistoriesLoaded(it) }
        // エラー処理
        viewModel.messages.observe(viewLifecycleOwner) { onHistoryError(it) }
    }

    /**
     * With pageSize 10, a first page of 10 rows moves offset from 0 to 10, keeps lastPageReached
     * false and ends the list with a loading row. A second page of 4 rows moves offset to 20, sets
     * lastPageReached and ends with the bottom text row. An empty later page also falls through
     * and marks the end. An empty first page instead shows the empty message with the retry button
     * hidden and returns before offset changes.
     */
    private fun onHistoriesLoaded(result: ApiResult2<UserCoinHistory>?) {
        result?.let {
            requireView().findViewById<View>(R.id.progressOverlay).hide()
            if (!result.data.isEmpty()) {
                requireView().findViewById<View>(R.id.errorOverlay).hide()
            } else {
                // まだ読み込んでいないときに空
                if (offset == 0) {
                    requireView().findViewById<View>(R.id.errorOverlay).show()
                    requireView().findViewById<TextView>(R.id.errorOverlayMessageTextView).text =
                        context!!.getText(R.string.empty_user_coin_history)
                    requireView().findViewById<Button>(R.id.errorOverlayRetryButton).hide()
                    return@let
                }
            }
            offset = offset + pageSize
            lastPageReached = result.data.size < pageSize
            loading = false
            updateAdapter(result.data)
        }

    }

    /**
     * Only errors for MyCoinHistoryRequest touch this screen, so errors from other requests on the
     * shared view model are ignored here. Clearing loading lets retry or scrolling request the
     * same offset again, since offset moves only when a page arrives.
     */
    private fun onHistoryError(messages: ErrorEvent?) {
        messages?.let {
            when (it.request) {
                is ApiRequest.MyCoinHistoryRequest -> {
                    requireView().findViewById<View>(R.id.progressOverlay).hide()
                    requireView().findViewById<View>(R.id.errorOverlay).show()
                    loading = false
                    requireView().findViewById<TextView>(R.id.errorOverlayMessageTextView).text = it.error.errorMessage
                    viewModel.fetchBanners()

                }

                else -> {
                }
            }
        }
    }

    /**
     * Returns at once while a request is pending. The progress overlay is shown only when offset
     * is non-zero, so it stays hidden for the first page. The request goes through fetchShopItems
     * with the current offset and pageSize.
     */
    private fun fetchPage() {
        if (loading) return
        loading = true
        requireView().findViewById<View>(R.id.progressOverlay)
            .setVisible(offset != 0)
        viewModel.fetchShopItems(offset, pageSize)
    }

    /**
     * Builds a new list instead of changing the old one. Keeping only the data rows drops the
     * previous footer, the new rows are appended, and then one footer is added: a bottom text row
     * if the last page was reached, otherwise a loading row.
     */
    private fun updateAdapter(shops: List<UserCoinHistory>) {
        val items = adapter.items
            .filter { it is CoinHistoryItem.HistoryDataItem }
            .toMutableList()
        shops.forEach { item ->
            items.add(CoinHistoryItem.HistoryDataItem(item))
        }
        if (lastPageReached) {
            items.add(CoinHistoryItem.HistoryBottomTextItem())
        } else {
            items.add(CoinHistoryItem.HistoryLoadingItem())
        }
        adapter.items = items
    }

    /**
     * A nested class, so it can read the fragment's private flags. It checks lastPageReached and
     * loading again before calling fetchPage, and it passes visibleThreshold 2 to
     * EndlessScrollListener.
     */
    class HistoryScrollListener(manager: LinearLayoutManager, private val fragment: UserCoinHistoryFragment) :
        EndlessScrollListener(manager, visibleThreshold = 2) {
        override fun onLoadMore() {
            if (fragment.lastPageReached || fragment.loading) {
                return
            }
            fragment.fetchPage()
        }
    }

    /**
     * Without a context nothing is set up here, and adapter stays uninitialised.
     */
    private fun setupRecyclerView() {
        context?.let {
            adapter = CoinHistoryAdapter(it)
            val layoutManager = LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(R.id.coinHistoryRecyclerView).layoutManager =
                layoutManager
            requireView().findViewById<RecyclerView>(R.id.coinHistoryRecyclerView).adapter =
                adapter
            requireView().findViewById<RecyclerView>(R.id.coinHistoryRecyclerView)
                .addOnScrollListener(HistoryScrollListener(layoutManager, this))

            requireView().findViewById<Button>(R.id.errorOverlayRetryButton)
                .setOnClickListener { view -> onRetryClick(view) }
        }
    }

    /**
     * Hides the error overlay and requests the current offset again. If a request is still marked
     * loading, fetchPage returns and only the hiding takes effect.
     */
    private fun onRetryClick(view: View) {
        requireView().findViewById<View>(R.id.errorOverlay).hide()
        fetchPage()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_user_coin_histories, container, false)
    }

    /**
     * This is a hard cast, so a host that is not a BaseActivity throws ClassCastException.
     */
    override fun onResume() {
        super.onResume()
        val activity = activity as BaseActivity
        activity.supportActionBar?.setTitle(R.string.user_coin_histories)
    }

    /**
     * setupRecyclerView must run first, because the observers and fetchPage lead to updateAdapter
     * and to the retry button wiring, which need the adapter and views in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeViewModel()
        fetchPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
