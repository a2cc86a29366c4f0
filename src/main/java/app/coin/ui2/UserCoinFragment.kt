/*
 * Shows the user's coin balances. Once the view exists, it styles the title labels and wires the
 * links, observes the activity-scoped CoinViewModel's userCoin, then asks the view model to fetch.
 * When a result arrives, the first UserCoin in it replaces the three spinners with the total,
 * purchased and free amounts. A notice row appears only when CoinExpiryChecker judges the nearest
 * expiry date to be soon. The click handlers cast the host to UserCoinActivity to switch screens,
 * so this fragment must live in that activity.
 */
package app.coin.ui2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.coin.ApiResult2
import app.coin.CoinExpiryChecker
import app.coin.WebPage
import app.image.dpToPx
// Context#getColor と区別するため別名で読み込む
import app.image.getColor as getResourceColor
import app.image.hide
import app.image.setRoundedBackground
import app.image.show
import app.player2.CoinViewModel
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.activity.WebViewActivity
import jp.quameto.anitrip.activity.coin.UserCoinActivity
import jp.quameto.anitrip.entity.serializable.UserCoin
import jp.quameto.anitrip.fragment.BaseFragment
import java.util.Date

class UserCoinFragment : BaseFragment() {
    /**
     * The view model is scoped to the host activity, not to this fragment, so any fragment of the
     * same activity that asks this way gets the same CoinViewModel and its LiveData. The lazy
     * delegate creates it on first use, in onViewCreated, when activity is attached.
     */
    private val viewModel:  CoinViewModel by lazy {
        ViewModelProvider(
            activity!!,
            ViewModelProvider.NewInstanceFactory()
        )[CoinViewModel::class.java]
    }

    /**
     * Observing with viewLifecycleOwner ties delivery to the view's lifecycle, so onCoinLoaded's
     * requireView calls run only while the view exists.
     */
    private fun bindViewModel() {
        // コインの監視
        viewModel.userCoin.observe(viewLifecycleOwner) { onCoinLoaded(it) }
    }


    /**
     * If results, its data or the list is null, or the list is empty, nothing changes and the
     * spinners stay visible. Only the first element is used.
     */
    private fun onCoinLoaded(results: ApiResult2<UserCoin>?) {
        results?.data?.let {
            val data: UserCoin? = it.firstOrNull() as UserCoin?
            data?.let {
                requireView().findViewById<ProgressBar>(R.id.totalCoinProgressBar).hide()
                requireView().findViewById<ProgressBar>(R.id.purchaseCoinProgressBar).hide()
                requireView().findViewById<ProgressBar>(R.id.freeCoinProgressBar).hide()

                requireView().findViewById<TextView>(R.id.totalCoinTextView).show()
                requireView().findViewById<TextView>(R.id.purchaseCoinTextView).show()
                requireView().findViewById<TextView>(R.id.freeCoinTextView).show()


                requireView().findViewById<TextView>(R.id.totalCoinTextView).text = it.totalCoinText
                requireView().findViewById<TextView>(R.id.purchaseCoinTextView).text = it.purchaseCoinText
                requireView().findViewById<TextView>(R.id.freeCoinTextView).text = it.freeCoinText


                // The notice shows only when the formatted text and the parsed Date are both
                // non-null and the checker, built with the current time, judges the date near.
                // Otherwise the row is hidden, so a notice from an earlier load is cleared.
                val expire = it.formatNearExpiration()
                val expiryDate = it.parseNearExpiration()
                val coinExpiryChecker = CoinExpiryChecker(context!!, Date())
                if(expire != null && expiryDate != null && coinExpiryChecker.isExpiringSoon(expiryDate)) {
                    requireView().findViewById<LinearLayout>(R.id.nearExpirationDateLayout).show()
                    requireView().findViewById<TextView>(R.id.nearExpirationDateTextView).text = expire + "に有効期限が切れるコインがあります"
                } else {
                    requireView().findViewById<LinearLayout>(R.id.nearExpirationDateLayout).hide()
                }
            }
        }
    }

    /**
     * Nothing is returned here; the screen changes only when the userCoin observer from
     * bindViewModel receives a value.
     */
    private fun loadCoin() {
        viewModel.fetchCoinHistory()
    }

    /**
     * The whole setup is skipped if the fragment has no context. The click handlers ignore the
     * clicked view, and the help button passes the captured context on so WebViewActivity can be
     * started with it.
     */
    private fun setupViews() {
        context?.let {
            requireView().findViewById<TextView>(R.id.coinTitleTextView).setRoundedBackground(
                it.getResourceColor(R.color.purchase_coin_view),  it.dpToPx( 30F))
            requireView().findViewById<TextView>(R.id.freeCoinTitleTextView).setRoundedBackground(
                it.getResourceColor(R.color.free_coin_view),  it.dpToPx( 30F))

                requireView().findViewById<TextView>(R.id.expirationListTextView).setOnClickListener { view: View ->
                onPurchaseCoinClick(
                    view
                )
            }
                requireView().findViewById<TextView>(R.id.historyListTextView).setOnClickListener { view: View ->
                onFreeCoinClick(
                    view
                )
            }
            requireView().findViewById<TextView>(R.id.purchaseListTextView).setOnClickListener { view: View ->
                onCoinHistoryClick(
                    view
                )
            }
            requireView().findViewById<Button>(R.id.coinHelpButton).setOnClickListener { view ->
                onWebLinkClick(it,view)
            }
        }
    }

    /**
     * The host must be UserCoinActivity, or this cast throws ClassCastException; the same holds
     * for the two handlers below.
     */
    private fun onPurchaseCoinClick(view: View) {
        (activity as UserCoinActivity).showExpirations()
    }

    private fun onFreeCoinClick(view: View) {
        (activity as UserCoinActivity).showHistories()
    }

    private fun onCoinHistoryClick(view: View) {
        (activity as UserCoinActivity).showPurchases()
    }

    private fun onWebLinkClick(context: Context, view: View) {
        WebViewActivity.start(context, WebPage.HelpCoinPage().getUrl())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_user_coin, container, false)
    }

    /**
     * The safe cast means that on a host that is not a BaseActivity, or that has no action bar,
     * the title is just left alone. It runs on every resume, so the title comes back after
     * returning from another screen.
     */
    override fun onResume() {
        super.onResume()
        val activity = activity as? BaseActivity
        activity?.supportActionBar?.setTitle(R.string.user_coin)
    }

    /**
     * The order matters: the views are styled and wired before observing starts, and observing
     * starts before loadCoin triggers a fetch.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        bindViewModel()
        loadCoin()
    }


    /**
     * Adds nothing to the base class, because the observer bound to viewLifecycleOwner is removed
     * by the lifecycle itself.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
