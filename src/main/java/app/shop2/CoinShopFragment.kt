/*
 * Shows the coin shop screen, with tabs for each shop category over a pager and a coin bar showing
 * the user's coin balance. When the view is created, setupViews links the TabLayout to the
 * ViewPager and gives the pager a ShopPagerAdapter, which builds one page per entry in
 * ShopCategory.categories. observeViewModel then waits for the user coin data, and
 * fetchCoinHistory starts the load. The CoinViewModel is scoped to the host activity, so other
 * screens of that activity see the same coin data.
 */
package app.shop2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import app.image.hide
import app.image.show
import app.player2.CoinViewModel
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.activity.coin.CoinActivity
import jp.quameto.anitrip.activity.coin.UserCoinActivity
import jp.quameto.anitrip.fragment.BaseFragment

class CoinShopFragment : BaseFragment() {
    /**
     * Obtained from the activity's ViewModelProvider on first use, so it needs the fragment to be
     * attached at that point.
     */
    private val viewModel by lazy {
        ViewModelProvider(activity!!, ViewModelProvider.NewInstanceFactory()).get(
            CoinViewModel::class.java
        )
    }

    /**
     * Given the childFragmentManager, so the tab pages are nested in this fragment and are saved
     * and restored with it.
     */
    class ShopPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

        // This determines the fragment for each tab
        override fun getItem(position: Int): Fragment {
            // The tab position indexes straight into ShopCategory.categories: title categories get
            // a title list and item categories get an item grid page, and any other category falls
            // back to the title list.
            return when (ShopCategory.categories[position]) {
                is ShopCategory.TitleCategory -> ShopItemListFragment()
                is ShopCategory.ItemCategory -> ShopItemsFragment()
                else -> ShopItemListFragment()
            }
        }

        // This determines the number of tabs
        override fun getCount(): Int {
            // The tab count comes from the same list used by getItem and getPageTitle, so every
            // position those methods receive is a valid index.
            return ShopCategory.categories.size
        }

        // This determines the title for each tab
        override fun getPageTitle(position: Int): CharSequence {
            return ShopCategory.categories[position].title
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_shop_item_container, container, false)
    }

    override fun onDestroyView() {
        // Unlinks the tabs from the pager while the view still exists, so the TabLayout stops
        // listening to a pager that is being destroyed.
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(null)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).supportActionBar?.setTitle(R.string.shop)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
        // Called after the observer is registered, so the result of this fetch updates the coin
        // bar.
        viewModel.fetchCoinHistory()
    }

    private fun observeViewModel() {
        viewModel.userCoin.observe(viewLifecycleOwner) {
            // Only the first entry of the data list is shown. A null response or an empty list
            // leaves the progress spinner running and the text unchanged.
            if (it != null) {
                val coin = it.data?.firstOrNull()
                if (coin != null) {
                    requireView().findViewById<View>(R.id.shopContainerCoinBar)
                        .findViewById<ProgressBar>(R.id.coinProgressBar)
                        .apply {
                            hide()
                        }
                    requireView().findViewById<View>(R.id.shopContainerCoinBar)
                        .findViewById<TextView>(R.id.user_coin_button).text =
                        coin.ownedText
                }
            }
        }
    }

    private fun setupViews() {
        // If the fragment has no context, it returns before wiring anything, and the tabs, pager
        // and buttons stay unset.
        val context = context ?: return

        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById(R.id.view_pager))
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = ShopPagerAdapter(childFragmentManager)
        // The balance text doubles as a button that opens the user's coin details, and the get
        // coin button opens the coin purchase screen.
        requireView().findViewById<TextView>(R.id.user_coin_button).setOnClickListener {
            startActivity(Intent(context, UserCoinActivity::class.java))
        }
        requireView().findViewById<Button>(R.id.get_coin_button).setOnClickListener {
            startActivity(Intent(context, CoinActivity::class.java))
        }
    }
}
