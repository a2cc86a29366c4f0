/*
 * Lists shop titles and banners in a RecyclerView through a ShopAdapter, fed by a ShopViewModel
 * shared with the host activity. reload hides the error overlay, shows the progress overlay and
 * asks the view model for titles and purchase reasons. The three observers then fill the adapter
 * and switch between the progress and error overlays. Banner and title clicks are handed to the
 * host, which must be an ItemShopActivity for the casts to succeed.
 */
package app.shop2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.coin.ApiRequest
import app.image.hide
import app.image.show
import app.player2.ShopViewModel
import app.shop.ShopAdapter
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.shop.ItemShopActivity
import jp.quameto.anitrip.fragment.BaseFragment

class ShopItemListFragment :
    BaseFragment() {
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory()).get(
            ShopViewModel::class.java
        )
    }
    /**
     * Assigned in setupRecyclerView, which onViewCreated runs before observeViewModels because the
     * observers write to this adapter.
     */
    private lateinit var adapter: ShopAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_shop_item_titles, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeViewModels()
        reload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeViewModels() {
        viewModel.titles.observe(viewLifecycleOwner) { response ->
            if (response != null) {
                // A non-empty list removes the spinner. An empty list shows the error overlay with
                // the empty shop message instead. In both cases the list is still passed to the
                // adapter.
                if (response.data.isNotEmpty()) {
                    requireView().findViewById<View>(R.id.progressOverlay)
                        .apply { hide() }
                } else {
                    requireView().findViewById<View>(R.id.errorOverlay)
                        .apply { show() }
                    requireView().findViewById<TextView>(R.id.emptyMessageView)
                        .apply { text = requireContext().getText(R.string.empty_shop_title) }
                }
                adapter.setTitles(response.data)
            }
        }

        viewModel.banners.observe(viewLifecycleOwner) { response ->
            if (response != null) {
                // Banner data also hides the spinner, whichever of the two responses arrives
                // first.
                requireView().findViewById<View>(R.id.progressOverlay)
                    .apply { hide() }
                adapter.setBanners(response.data)
            }
        }

        viewModel.messages.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                // The shared view model can carry errors from other requests, so only a failed
                // premium title list request changes this screen. It shows the server's error
                // message and then calls restoreItems on the view model.
                if (error.request is ApiRequest.PremiumTitleListRequest) {
                    requireView().findViewById<View>(R.id.progressOverlay)
                        .apply { hide() }
                    requireView().findViewById<View>(R.id.errorOverlay)
                        .apply { show() }
                    requireView().findViewById<TextView>(R.id.emptyMessageView)
                        .apply { text = error.error.errorMessage }
                    viewModel.restoreItems()
                }
            }
        }
    }

    private fun reload() {
        requireView().findViewById<View>(R.id.errorOverlay)
            .apply { hide() }
        requireView().findViewById<View>(R.id.progressOverlay)
            .apply { show() }
        // Both fetches start together, and the observers hide the progress overlay when titles,
        // banners or a title list error arrive.
        viewModel.fetchTitles()
        viewModel.fetchPurchaseReasons()
    }

    private fun setupRecyclerView() {
        val context = context ?: return

        adapter = ShopAdapter(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        adapter.onBannerClick = {
            // A titleId of 0 makes the banner open one item by premiumId instead of a title
            // list.
            if (it.titleId != 0) {
                (activity as ItemShopActivity).showItems(it.navigation, it.titleId)
            } else {
                (activity as ItemShopActivity).showItemDetail(it.premiumId)
            }
        }

        // Opens the item list for the tapped title, passing its name and id to the host activity.
        adapter.onTitleClick = {
            (activity as ItemShopActivity).showItems(it.titleName, it.titleId)
        }

        // A new LinearLayoutManager is vertical by default, so the dividers are drawn between
        // rows, which matches the vertical list set up above.
        val itemDecoration = DividerItemDecoration(context, LinearLayoutManager(context).orientation)
        // If the divider drawable cannot be loaded, the decoration keeps its default divider.
        ContextCompat.getDrawable(context, R.drawable.divider)?.also {
            itemDecoration.setDrawable(it)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        // The reload button on the error overlay repeats the same overlay reset and fetches as the
        // first load.
        requireView().findViewById<Button>(R.id.reloadButton).setOnClickListener {
            reload()
        }
    }
}
