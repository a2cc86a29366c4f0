/*
 * Runs a coin purchase screen: it lists coin packs, shows the user's total, purchased and free
 * balances, and drives purchases through a view model shared with the host activity. onViewCreated
 * sets up the views, subscribes to the view model's streams, shows the loading overlay while coin
 * data is requested, and then hands the view model a transaction store. A purchase starts from an
 * item tap, which opens the progress dialog and asks the view model to buy. The view model reports
 * back through its status stream as PurchaseState values: some move the flow on (a tracking id, an
 * age-group question), and the others end it by closing the progress dialog, refreshing the
 * balance and usually showing a dialog. progressDialog is the one shared progress indicator,
 * opened by showProgressDialog and cleared by dismissProgress.
 */
package app.coin.ui2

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
import app.coin.IabTransactionDataStore
import app.coin.PurchaseState
import app.coin.WebPage
import app.coin.ui.CoinAdapter
import app.dialog.ConfirmDialog
import app.dialog2.ProgressDialogFragment
import app.image.setRoundedBackground
import app.image.dpToPx
import app.image.hide
import app.image.show
import app.image.showDialog
import app.model.Coin2
import app.player2.CoinViewModel
import app.user.BillingManager
import app.user.PurchaseResult
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.activity.WebViewActivity
import jp.quameto.anitrip.activity.coin.UserCoinActivity
import jp.quameto.anitrip.entity.serializable.IabFinishedTransaction
import jp.quameto.anitrip.entity.serializable.UserCoin
import jp.quameto.anitrip.fragment.BaseFragment

/**
 * Implement coin page with view model pattern
 */
class CoinsFragment : BaseFragment() {

    /**
     * Scoped to the activity rather than this fragment, so the same CoinViewModel and its LiveData
     * outlive this fragment and are shared with anything else in the activity that asks for it;
     * lazy defers the lookup until first use, when the fragment is attached.
     */
    private val viewModel: CoinViewModel by lazy { ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory()).get(CoinViewModel::class.java) }
    /**
     * Non-null while a progress dialog is up; showProgressDialog refuses to open a second one
     * while this is set, so each step that opens it relies on a later dismissProgress.
     */
    private var progressDialog: ProgressDialogFragment? = null
    /**
     * Assigned in setupViews, which onViewCreated runs before observeViewModel, so the list
     * observer finds it set.
     */
    private lateinit var adapter: CoinAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_coins, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because the view model is activity-scoped, this balance refresh still reaches anything
        // else in the activity observing userCoin after this fragment is gone.
        viewModel.fetchUserCoinInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: views and adapter come first, then the observers, and only then
        // resetState fires the requests whose results land in those observers.
        setupViews()
        observeViewModel()
        resetState()
        initBilling()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner so the observers stop with the view and are added again for
        // a new view, without stacking duplicate callbacks.
        viewModel.coinItems.observe(viewLifecycleOwner) { this.updateCoinList(it) }
        viewModel.userCoin.observe(viewLifecycleOwner) { this.updateCoinTotals(it) }
        viewModel.status.observe(viewLifecycleOwner) { this.handlePurchaseEvent(it) }
        viewModel.messages.observe(viewLifecycleOwner) { this.showErrorState(it) }
    }

    private fun dismissProgress() {
        // dismissAllowingStateLoss lets the dialog close even after state was saved, and the field
        // is cleared either way, so the next showProgressDialog can open a fresh one.
        progressDialog?.let { dialog ->
            if (dialog.isAdded) {
                dialog.dismissAllowingStateLoss()
            }
            progressDialog = null
        }
    }

    private fun setupViews() {
        val context = context ?: return
        val tv = requireView().findViewById<TextView>(R.id.coinTitleTextView)
        // Both title labels get a rounded fill of 30dp radius, converted to pixels for the current
        // density.
        tv.setRoundedBackground(context.getColor(R.color.purchase_coin_view), context.dpToPx(30f))
        val tvf = requireView().findViewById<TextView>(R.id.freeCoinTitleTextView)
        tvf.setRoundedBackground(context.getColor(R.color.free_coin_view), context.dpToPx(30f))
        val button = requireView().findViewById<Button>(R.id.userCoinButton)
        button.setOnClickListener { view ->
            this@CoinsFragment.startActivity(Intent(context, UserCoinActivity::class.java))
        }
        adapter = CoinAdapter(context).apply {
            onItemClick = ::onItemClick
        }
        val rcv = requireView().findViewById<RecyclerView>(R.id.coinRecyclerView)
        rcv.layoutManager = LinearLayoutManager(context)
        rcv.adapter = adapter
        // A throwaway LinearLayoutManager is created only to read its default vertical
        // orientation, which matches the list's own layout manager.
        val dv = DividerItemDecoration(context, LinearLayoutManager(context).orientation)
        val drawable = ContextCompat.getDrawable(context, R.drawable.divider)
        drawable?.let {
            dv.setDrawable(it)
        }
        requireView().findViewById<RecyclerView>(R.id.coinRecyclerView).addItemDecoration(dv)

        requireView().findViewById<Button>(R.id.retryButton).setOnClickListener { onRetryClick(it) }
        val termButton = requireView().findViewById<Button>(R.id.helpCoinButton)
        termButton.setOnClickListener { openTermsPage(context, it) }

        val privacyButton = requireView().findViewById<Button>(R.id.actOnSettlementButton)
        privacyButton.setOnClickListener { openPrivacyPage(context, it) }
    }

    /**
     * Every terminal state closes the progress dialog and refreshes the balance; Cancelled,
     * Dismissed, Failed, OverLimit and FinishedFailed also show a dialog with the matching
     * message, and Idle additionally reloads coin history.
     */
    private fun handlePurchaseEvent(event: PurchaseState?) {
        event ?: return
        when (event) {
            is PurchaseState.Cancelled -> {
                dismissProgress()
                viewModel.fetchUserCoinInfo()
                activity?.showDialog(
                    context!!.getString(R.string.purchase_failed),
                    context!!.getString(R.string.purchase_close_failed_message)
                )
            }

            is PurchaseState.Completed -> {
                dismissProgress()
                viewModel.fetchUserCoinInfo()
            }

            is PurchaseState.Dismissed -> {
                dismissProgress()
                viewModel.fetchUserCoinInfo()
                val title = context!!.getString(R.string.purchase_pending)
                activity?.showDialog(
                    title,
                    context!!.getString(R.string.purchase_pending_message)
                )
            }

            is PurchaseState.Failed -> {
                dismissProgress()
                activity?.showDialog(
                    context!!.getString(R.string.purchase_failed),
                    event.error.error.errorMessage
                )
                viewModel.fetchUserCoinInfo()
            }

            is PurchaseState.Idle -> {
                dismissProgress()
                viewModel.fetchCoinHistory()
                viewModel.fetchUserCoinInfo()
            }

            is PurchaseState.OverLimit -> {
                dismissProgress()
                activity?.showDialog(
                    context!!.getString(R.string.purchase_failed),
                    context!!.getString(R.string.purchase_over_limit)
                )
                viewModel.fetchUserCoinInfo()
            }

            is PurchaseState.CoinSelected -> {
                // Keeps the progress dialog up while the view model starts the purchase; if an
                // item tap already opened it, the null check in showProgressDialog makes this a
                // no-op. CoinTracked and CoinAwarded below hand off to startPurchase and the
                // age-group question instead of ending the flow.
                showProgressDialog()
                viewModel.fetchUserCoinInfo()
                viewModel.purchaseCoin(event.coin)
            }

            is PurchaseState.CoinTracked -> startPurchase(event.coin, event.trackingId)
            is PurchaseState.CoinAwarded -> showAgeGroupDialog(event.coin)
            is PurchaseState.FinishedFailed -> {
                dismissProgress()
                viewModel.fetchUserCoinInfo()
                val title = context!!.getString(R.string.purchase_failed)
                activity?.showDialog(title, context!!.getString(R.string.invalid_receipt_error))
            }

            is PurchaseState.FinishedRestored -> {
                dismissProgress()
                viewModel.fetchUserCoinInfo()
                // The restored transaction is passed on so the user can choose to verify it again
                // or keep it stored.
                showCloseFailedDialog(event.data)
            }

            is PurchaseState.Verified -> {
                dismissProgress()
                viewModel.fetchUserCoinInfo()
                val title = context!!.getString(R.string.purchase_failed)
                // Only error results produce a dialog; any other result falls into the empty else
                // branch and leaves just the refreshed balance. Timeout and both disconnect cases
                // share the same message.
                when (event.result) {
                    // Handle error cases
                    is PurchaseResult.Timeout -> {
                        activity?.showDialog(title, context!!.getString(R.string.play_store_disconnected))
                    }
                    is PurchaseResult.FeatureNotSupported -> {
                        activity?.showDialog(title, context!!.getString(R.string.play_store_feature_not_supported))
                    }
                    is PurchaseResult.ServiceDisconnected -> {
                        activity?.showDialog(title, context!!.getString(R.string.play_store_disconnected))
                        // Reconnects billing so that the next purchase attempt starts with a live
                        // connection.
                        BillingManager.connect()
                    }
                    is PurchaseResult.ServiceUnavailable -> {
                        activity?.showDialog(title, context!!.getString(R.string.play_store_disconnected))
                        BillingManager.connect()
                    }
                    is PurchaseResult.BillingUnavailable -> {
                        activity?.showDialog(title, context!!.getString(R.string.play_store_feature_not_supported))
                    }
                    is PurchaseResult.ItemUnavailable -> {
                        activity?.showDialog(title, context!!.getString(R.string.play_store_item_unavailable))
                    }
                    is PurchaseResult.DeveloperError -> {
                        activity?.showDialog(title, context!!.getString(R.string.purchase_failed_error))
                    }
                    is PurchaseResult.UnknownResult -> {
                        activity?.showDialog(title, context!!.getString(R.string.purchase_failed_error))
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun showErrorState(error: ErrorEvent?) {
        error ?: return
        // Only failures of the coin list request are shown here: the loading overlay is replaced
        // by the error overlay with the server message, and its retry button leads back to
        // resetState.
        when (error.request) {
            is ApiRequest.CoinRequest -> {
                requireView().findViewById<View>(R.id.progressOverlay).hide()
                requireView().findViewById<View>(R.id.errorOverlay).show()
                requireView().findViewById<TextView>(R.id.errorMessageTextView).text = error.error.errorMessage
                viewModel.fetchBanners()
            }
            else -> {
                // Not our request → ignore
            }
        }
    }

    private fun updateCoinList(result: ApiResult2<Coin2>?) {
        result ?: return
        val data = result.data
        // For an empty list the error overlay is reused to show the empty-coin text, and only the
        // non-empty branch hides the progress overlay.
        if (data.isEmpty()) {
            requireView().findViewById<TextView>(R.id.errorMessageTextView).text = context!!.getText(R.string.empty_coin)
            requireView().findViewById<View>(R.id.errorOverlay).show()
        } else {
            requireView().findViewById<View>(R.id.progressOverlay).hide()
            requireView().findViewById<View>(R.id.errorOverlay).hide()
        }
        // Set in both branches, so an empty result also clears any rows shown before.
        adapter.items = data
    }

    private fun updateCoinTotals(result: ApiResult2<UserCoin>?) {
        result ?: return
        // Only the first UserCoin entry is used; a null result or an empty list returns before the
        // spinners are touched, so they keep spinning.
        val data = result.data ?: return
        val coin = data.firstOrNull() ?: return

        // The three balance spinners are swapped for their text views, which then receive the
        // preformatted strings.
        requireView().findViewById<ProgressBar>(R.id.totalCoinProgressBar).hide()
        requireView().findViewById<ProgressBar>(R.id.purchaseCoinProgressBar).hide()
        requireView().findViewById<ProgressBar>(R.id.freeCoinProgressBar).hide()

        requireView().findViewById<TextView>(R.id.totalCoinTextView).show()
        requireView().findViewById<TextView>(R.id.purchaseCoinTextView).show()
        requireView().findViewById<TextView>(R.id.freeCoinTextView).show()

        requireView().findViewById<TextView>(R.id.totalCoinTextView).text = coin.totalCoinText
        requireView().findViewById<TextView>(R.id.purchaseCoinTextView).text = coin.purchaseCoinText
        requireView().findViewById<TextView>(R.id.freeCoinTextView).text = coin.freeCoinText
    }

    private fun showCloseFailedDialog(transaction: IabFinishedTransaction) {
        // Show close failed dialog & try to verify purchase
        (activity as? BaseActivity)?.let { activity ->
            val title = context!!.getString(R.string.purchase_close_failed_title)
            val message = context!!.getString(R.string.purchase_close_failed_message)
            val button1 = context!!.getString(R.string.button_retry)
            val button2 = context!!.getString(R.string.button_common_cancel)
            // status is false for the cancel button, which stores the finished transaction through
            // IabTransactionDataStore; retry reopens the progress dialog and asks the view model
            // to verify the same transaction again.
            ConfirmDialog.show(activity, title, message, button1, button2) { status ->
                if (!status) {
                    IabTransactionDataStore(activity).saveFinishedTransaction(transaction)
                } else {
                    showProgressDialog()
                    viewModel.verifyTransaction(transaction)
                }
            }
        }
    }

    /**
     * Gives the view model a transaction store bound to this fragment's context; nothing is set if
     * the fragment is not attached.
     */
    private fun initBilling() {
        context?.let { context ->
            val store = IabTransactionDataStore(context)
            viewModel.setStore(store)
        }
    }

    /**
     * Shows the loading overlay, hides any earlier error and requests coin history and
     * expirations; the results come back through coinItems or messages.
     */
    private fun resetState() {
        requireView().findViewById<View>(R.id.errorOverlay).hide()
        requireView().findViewById<View>(R.id.progressOverlay).show()
        viewModel.fetchCoinHistory()
        viewModel.fetchCoinExpirations()
    }

    /**
     * The retry button simply repeats the initial load.
     */
    private fun onRetryClick(view: View) {
        resetState()
    }

    private fun openTermsPage(context: Context, view: View) {
        // Opens the coin help page in the in-app web view.
        WebViewActivity.start(context, WebPage.HelpCoinPage().getUrl())
    }

    private fun openPrivacyPage(context: Context, view: View) {
        // Opens the settlement page in the in-app web view.
        WebViewActivity.start(context, WebPage.ActOnSettlementPage().getUrl())
    }

    private fun showProgressDialog() {
        // The guard keeps at most one progress dialog shown; the fragment's class name is used as
        // its tag.
        if (progressDialog != null) return
        progressDialog = ProgressDialogFragment.newInstance(getString(R.string.textview_common_process_communication))
        progressDialog?.isCancelable = true
        progressDialog?.show(fragmentManager!!, CoinsFragment::class.java.simpleName)
    }

    /**
     * Handles CoinTracked: the view model gets the activity along with the tracking id, and
     * nothing happens if the fragment is detached.
     */
    private fun startPurchase(coin: Coin2, trackingId: String) {
        activity?.let {
            showProgressDialog()
            viewModel.purchaseCoinWithTracking(coin, trackingId, it)
        }
    }

    private fun showAgeGroupDialog(selectedCoin: Coin2) {
        // Closing the question sends nothing, so no progress dialog waits behind it.
        dismissProgress()
        (activity as? BaseActivity)?.let { activity ->
            ConfirmAgeGroupDialog.show(activity) {
                // Runs only once an age group is chosen: the progress dialog comes back and the
                // view model buys the coin with the dialog's value.
                showProgressDialog()
                // purchase coin with age-group
                viewModel.purchaseCoinByAgeGroup(it, selectedCoin)
            }
        }
    }

    /**
     * Item taps from the adapter open the progress dialog and start the plain purchase; later
     * steps arrive through the status observer.
     */
    private fun onItemClick(coin: Coin2) {
        showProgressDialog()
        viewModel.purchaseCoin(coin)
    }
}
