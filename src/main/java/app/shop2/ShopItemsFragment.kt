/*
 * Lists shop items, either for one title or as featured items when there is no title ID, with an
 * optional coin balance bar. onViewCreated reads the arguments first, because the list setup, the
 * LiveData to observe and the first fetch all depend on them. The fetch shows a progress overlay,
 * and the observers then fill the adapter, switch the overlays and update the coin text. A
 * successful premium purchase or the retry button starts another fetch.
 */
package app.shop2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.coin.ApiRequest
import app.coin.ApiResult2
import app.coin.ErrorEvent
import app.image.hide
import app.image.show
import app.image.setVisible
import app.player2.CoinViewModel
import app.player2.ShopViewModel
import app.shop.ShopItemAdapter
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.activity.coin.CoinActivity
import jp.quameto.anitrip.activity.coin.UserCoinActivity
import jp.quameto.anitrip.activity.shop.ItemShopActivity
import jp.quameto.anitrip.entity.serializable.PurchasePremiumsReason
import jp.quameto.anitrip.entity.serializable.ShopItem
import jp.quameto.anitrip.entity.serializable.UserCoin
import jp.quameto.anitrip.fragment.BaseFragment
import purchase.PurchasePremiumsReasonCode

class ShopItemsFragment : BaseFragment() {
    private var title: String? = null
    private var titleId: Int? = null
    private var showCoinBar = false

    /**
     * Scoped to the host activity, so any other caller using that activity gets the same
     * ShopViewModel; NewInstanceFactory needs a no-argument constructor.
     */
    private val itemViewModel: ShopViewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory())[ShopViewModel::class.java]
    }

    private val coinViewModel: CoinViewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory())[CoinViewModel::class.java]
    }

    private lateinit var adapter: ShopItemAdapter

    /**
     * Must run after the view exists, because the observers are bound to viewLifecycleOwner. The
     * LiveData chosen must match what reloadItems fetches: premium items when there is a title ID,
     * featured items otherwise.
     */
    private fun observeViewModels() {
        val data =
            if (titleId != null) {
                itemViewModel.premiumItems
            } else {
                itemViewModel.items
            }
        data.observe(viewLifecycleOwner) { onItemsChanged(it) }
        itemViewModel.messages.observe(viewLifecycleOwner) { onErrorChanged(it) }
        itemViewModel.purchaseReasons.observe(viewLifecycleOwner) { onPremiumsPurchased(it) }
        coinViewModel.userCoin.observe(viewLifecycleOwner) { onCoinChanged(it) }
    }

    /**
     * Null results are ignored. A non-empty list hides both overlays, while an empty one shows the
     * error overlay with the empty-shop text. The adapter receives the list in both cases, so an
     * empty result clears it.
     */
    private fun onItemsChanged(result: ApiResult2<ShopItem>?) {
        result?.let {
            if (it.data.isNotEmpty()) {
                requireView().findViewById<View>(R.id.progressOverlay).hide()
                requireView().findViewById<View>(R.id.errorOverlay).hide()
            } else {
                val emptyText = requireContext().getText(R.string.empty_shop_item)
                requireView().findViewById<TextView>(R.id.errorTextView).text = emptyText
                // エラーレイアウト表示
                requireView().findViewById<View>(R.id.errorOverlay).show()
            }
            adapter.setItems(it.data)
        }
    }

    private fun onErrorChanged(event: ErrorEvent?) {
        event?.let {
            // Only failures of a premiums request are handled; other errors are left alone.
            if (it.request is ApiRequest.PremiumsRequest) {
                // ロード画面を閉じる
                requireView().findViewById<View>(R.id.progressOverlay).hide()
                // エラーレイアウト表示
                requireView().findViewById<View>(R.id.errorOverlay).show()
                requireView().findViewById<TextView>(R.id.errorTextView).text = it.error.errorMessage
                itemViewModel.restoreItems()
            }
        }
    }

    /**
     * Reloads only when the first reason code is OK; a null result or an empty list leaves the
     * items as they are.
     */
    private fun onPremiumsPurchased(result: ApiResult2<PurchasePremiumsReason>?) {
        // リロードする
        if (
            result?.data?.firstOrNull()?.getReasonCode() == PurchasePremiumsReasonCode.OK
        ) {
            reloadItems()
        }
    }

    private fun onCoinChanged(result: ApiResult2<UserCoin>?) {
        // A null result or empty data leaves the bar unchanged, and while the bar is hidden the
        // text is not updated.
        val coin = result?.data?.firstOrNull() ?: return
        if (!showCoinBar) {
            return
        }
        requireView().findViewById<ProgressBar>(R.id.coinProgressBar).hide()
        requireView().findViewById<TextView>(R.id.coinTextView).text = coin.ownedText
    }

    /**
     * Clears any error and shows progress before fetching. The progress overlay stays up until
     * onItemsChanged receives a non-empty list or onErrorChanged receives a premiums error.
     */
    private fun reloadItems() {
        requireView().findViewById<View>(R.id.errorOverlay).hide()
        requireView().findViewById<View>(R.id.progressOverlay).show()
        titleId?.let {
            // タイトルのアイテムをリロードする
            itemViewModel.fetchPremiumItems(it)
        } ?: run {
            itemViewModel.fetchFeaturedItems()
        }
    }

    private fun setupRecyclerView() {
        // Runs only while the fragment has a context; adapter is assigned here and used later by
        // onItemsChanged.
        context?.let { context ->
            adapter = ShopItemAdapter(context)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            // A fresh LinearLayoutManager reports the default vertical orientation, which matches
            // the list.
            val dividerItemDecoration = DividerItemDecoration(
                context, LinearLayoutManager(context).orientation
            )
            val divider = ContextCompat.getDrawable(context, R.drawable.divider)
            divider?.let(dividerItemDecoration::setDrawable)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .addItemDecoration(dividerItemDecoration)
            // Item taps assume the host is an ItemShopActivity; any other host makes this cast
            // throw.
            adapter.onItemClick = {
                val shopItemActivity = activity as ItemShopActivity
                shopItemActivity.showItemDetail(it.id)
            }
            requireView().findViewById<Button>(R.id.errorRetryButton).apply {
                setOnClickListener { onRetryClicked(it) }
            }
            requireView().findViewById<TextView>(R.id.coinTextView).apply {
                setOnClickListener { onCoinBarClicked(context, it) }
            }
            requireView().findViewById<Button>(R.id.coinBuyButton).apply {
                setOnClickListener { onBuyCoinClicked(context, it) }
            }
            requireView().findViewById<View>(R.id.coinBar).apply {
                setVisible(showCoinBar)
            }
        }
    }

    private fun onRetryClicked(view: View) {
        reloadItems()
    }

    private fun onCoinBarClicked(context: Context, view: View) {
        startActivity(Intent(context, UserCoinActivity::class.java))
    }

    private fun onBuyCoinClicked(context: Context, view: View) {
        startActivity(Intent(context, CoinActivity::class.java))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_shop_items, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The title is set again on each resume, so the action bar shows it whenever this fragment
        // returns to the front. The host must be a BaseActivity.
        title?.let {
            (activity as BaseActivity).supportActionBar?.title = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // title_id が無い場合は null のままにする
            if (it.containsKey("title_id")) {
                titleId = it.getInt("title_id")
            }
        }
        arguments?.let {
            it.getString("title_name")?.let { name ->
                title = name
            }
        }
        arguments?.let {
            showCoinBar = it.getBoolean("is_need_show_coin_bar")
        }
        // Order matters: the setup reads showCoinBar, and the observers and the fetch both pick
        // their source from titleId.
        setupRecyclerView()
        observeViewModels()
        reloadItems()
    }

    companion object {
        /**
         * Stores values in both the arguments, which the framework restores for a recreated
         * fragment, and the fields. A null title or title ID is left out of the Bundle, and the
         * coin bar is always enabled.
         */
        fun newInstance(title: String?, titleId: Int?): ShopItemsFragment {
            val fragment = ShopItemsFragment()
            val args = Bundle()
            titleId?.let {
                args.putInt("title_id", it)
            }
            title?.let {
                args.putString("title_name", it)
            }
            args.putBoolean("is_need_show_coin_bar", true)
            fragment.arguments = args
            fragment.title = title
            fragment.titleId = titleId
            fragment.showCoinBar = true
            return fragment
        }
    }
}
