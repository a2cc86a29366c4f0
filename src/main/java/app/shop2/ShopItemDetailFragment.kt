/*
 * Shows the details of one shop item, looked up by an integer id, and lets the user exchange coins
 * for it. After a successful exchange it starts downloading AR data. onViewCreated reads the id,
 * wires the coin buttons, observes four LiveData streams from two activity-scoped view models, and
 * then requests the item. Item results go to bindItem, which fills in the header, sets the
 * exchange button state and builds four content sections filtered by type. The exchange path runs
 * confirmExchange, then purchaseItem (loading dialog plus request), then handlePurchaseResult,
 * which dismisses the dialog and reacts to the reason code. Errors arrive separately and are
 * routed by request type in handleUiState.
 */
package app.shop2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import app.coin.ApiRequest
import app.coin.ApiResult2
import app.coin.ErrorEvent
import app.alert.AlertDialog2
import app.dialog2.ProgressDialogFragment
import app.download.ThumbnailTaskManager
import app.image.dpToPx
import app.image.getColor
import app.image.hide
import app.image.loadImageWithPlaceholders
import app.image.render
import app.image.setRoundedBackground
import app.image.setBorder
import app.image.show
import app.player2.CoinViewModel
import app.player2.ShopViewModel
import app.shop.ShopArGridAdapter
import app.shop.ShopListContentAdapter
import constant.ContentType
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.BaseActivity
import jp.quameto.anitrip.activity.coin.CoinActivity
import jp.quameto.anitrip.activity.coin.UserCoinActivity
import jp.quameto.anitrip.activity.userpage.MyItemActivity
import jp.quameto.anitrip.entity.serializable.PurchasePremiumsReason
import jp.quameto.anitrip.entity.serializable.ShopItem
import jp.quameto.anitrip.entity.serializable.ShopItemContent
import jp.quameto.anitrip.entity.serializable.UserCoin
import jp.quameto.anitrip.fragment.BaseFragment
import jp.quameto.anitrip.widget.ExpandableHeightGridView
import jp.quameto.anitrip.widget.ExpandableHeightListView
import jp.quameto.anitrip.widget.ScaledImageView
import purchase.PurchasePremiumsReasonCode

/**
 * ショップアイテム詳細画面
 */
class ShopItemDetailFragment : BaseFragment() {

    /**
     * Starts at 0 and is set by newInstance through setItemId. onViewCreated replaces it with the
     * argument value, so the Bundle copy wins after the fragment is recreated.
     */
    private var itemId: Int = 0

    /**
     * Scoped to the hosting activity through requireActivity, so this instance and its LiveData
     * outlive this fragment and may already hold values from earlier use. The first access must
     * happen while the fragment is attached, or requireActivity throws.
     */
    private val itemViewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory())
            .get(ShopViewModel::class.java)
    }
    /**
     * Activity-scoped in the same way as itemViewModel. Its userCoin stream drives the balance
     * text, and fetchCoinHistory is called on it after a successful exchange.
     */
    private val coinViewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory())
            .get(CoinViewModel::class.java)
    }

    /**
     * Non-null only between showLoadingDialog and dismissLoadingDialog. The null guard in
     * showLoadingDialog relies on this to keep at most one dialog open.
     */
    private var loadingDialog: ProgressDialogFragment? = null

    /**
     * Created on the first successful exchange, reused for later ones, and released in onDestroy.
     */
    private var arDownloader: ThumbnailTaskManager? = null

    /**
     * フラグメントのビューを生成します。
     *
     * 処理フロー:
     * 1) super.onCreateView を呼び出して基底処理を実行
     * 2) レイアウト "fragment_shop_item_detail" を inflater でインフレートしてビューを生成
     *
     * @param inflater レイアウトインフレーター
     * @param container 親ViewGroup
     * @param savedInstanceState 保存済みの状態
     * @return 生成されたビュー
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_shop_item_detail, container, false)
        return view
    }

    /**
     * フラグメント破棄時のクリーンアップ処理。
     *
     * 処理フロー:
     * 1) super.onDestroy を呼び出して基底処理を実行
     * 2) [ShopViewModel.refreshShop] を呼び出す
     * 3) AR ダウンロードタスクマネージャを解放
     */
    override fun onDestroy() {
        super.onDestroy()

        // This acts on the activity-scoped view model, so the refresh affects state that lives on
        // after this fragment is gone.
        itemViewModel.refreshShop()
        // Does nothing when no exchange succeeded, because then no downloader was ever created.
        arDownloader?.release()

    }

    /**
     * ビュー生成後の初期化処理。
     *
     * 処理フロー:
     * 1) super.onViewCreated を呼び出して基底処理を実行
     * 2) 引数から itemId を受け取る
     * 3) クリックリスナー設定・ViewModel の LiveData 購読・データロードを順に呼び出す
     *
     * @param view ビュー
     * @param savedInstanceState 保存済みの状態
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ① 引数から itemId を受け取る
        arguments?.let {
            // Bundle.getInt yields 0 when the key is absent. When arguments is null, the value
            // from setItemId is kept.
            itemId = it.getInt(ARGS_ITEM_ID)
        }

        // ② クリックリスナー設定・ViewModel の LiveData 購読・データロードを順に呼び出す
        setupClickListeners()
        observeViewModels()
        // Because the view models are shared with the activity, each observer can fire at once
        // with a value left from an earlier load. It fires again when this request completes.
        loadItemState()
    }

    /**
     * 交換完了後に AR データのダウンロードを開始します。
     *
     * 処理フロー:
     * 1) [arDownloader] を初期化（未生成なら [ThumbnailTaskManager] を生成）
     * 2) fragmentManager がある場合に [ThumbnailTaskManager.start] を呼び出す
     *    - 失敗時はエラーダイアログを表示
     */
    private fun downloadArData() {
        // A downloader can only be built while attached to an activity. Without one, the later let
        // block does nothing and no download starts.
        if (arDownloader == null && activity != null) {
            arDownloader = ThumbnailTaskManager(activity)
        }

        arDownloader?.let { downloader ->
            if (fragmentManager != null) {
                // Skipped silently when fragmentManager is null. Only a failure gives feedback, as
                // an error dialog; success and cancellation change nothing on screen.
                downloader.start(
                    object : ThumbnailTaskManager.TaskCallback {
                        override fun onSuccess() {}
                        override fun onFailure(exception: Exception) {
                            showErrorDialog(
                                R.string.dialog_network_error_title,
                                R.string.message_ar_save_error,
                                R.string.button_common_close
                            )
                        }

                        override fun onCancelled() {}
                    },
                    fragmentManager
                )
            }
        }
    }

    /**
     * クリックリスナーを設定します。
     *
     * 処理フロー:
     * 1) context を取得（null の場合は処理を中止）
     * 2) コイン保有数表示に [openUserCoin] を登録（コイン画面へ遷移）
     * 3) コイン購入ボタンに [openCoinShop] を登録（コインショップへ遷移）
     */
    private fun setupClickListeners() {
        // With no context, neither coin control gets a listener.
        val ctx = context ?: return
        requireView().findViewById<TextView>(R.id.coinTextView).setOnClickListener { openUserCoin(ctx) }
        requireView().findViewById<Button>(R.id.coinBuyButton).setOnClickListener { openCoinShop(ctx) }
    }

    /**
     * ViewModel の LiveData を購読します。
     *
     * 処理フロー:
     * 1) [itemViewModel.featuredItems] を購読 → [handleItemLoaded] でアイテム情報を描画
     * 2) [coinViewModel.userCoin] を購読 → [handleCoinLoaded] でコイン保有数を更新
     * 3) [itemViewModel.purchaseReasons] を購読 → [handlePurchaseResult] で交換結果を表示
     * 4) [itemViewModel.messages] を購読 → [handleUiState] で共通エラー状態を描画
     */
    private fun observeViewModels() {
        // Every observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // is not duplicated when onViewCreated runs again.
        itemViewModel.featuredItems.observe(viewLifecycleOwner) {
            handleItemLoaded(it)
        }
        coinViewModel.userCoin.observe(viewLifecycleOwner) {
            handleCoinLoaded(it)
        }
        itemViewModel.purchaseReasons.observe(viewLifecycleOwner) {
            handlePurchaseResult(it)
        }
        itemViewModel.messages.observe(viewLifecycleOwner) {
            handleUiState(it)
        }
    }

    /**
     * 共通 Error LiveData の内容を画面に反映します。
     *
     * 処理フロー:
     * 1) [event.request] が [ApiRequest.PremiumRequest] の場合:
     *    - ローディングオーバーレイを非表示
     *    - エラーオーバーレイを表示してエラー文を設定
     *    - [itemViewModel.restoreItems] を呼び出す
     * 2) [event.request] が [ApiRequest.PremiumUpdateRequest] の場合:
     *    - [dismissLoadingDialog] → [showErrorDialog] でエラーダイアログを表示
     *    - [itemViewModel.restoreItems] を呼び出す
     */
    private fun handleUiState(event: ErrorEvent?) {
        // Null events and requests of any other type are ignored.
        event?.let {
            when (it.request) {
                is ApiRequest.PremiumRequest -> {
                    // A PremiumRequest error replaces the spinner with the error overlay. Its text
                    // comes from the server error message, not from a string resource.
                    requireView().findViewById<View>(R.id.progressOverlay).hide()
                    requireView().findViewById<View>(R.id.errorOverlay).show()
                    requireView().findViewById<TextView>(R.id.errorTextView).text = it.error.errorMessage
                    itemViewModel.restoreItems()
                }

                is ApiRequest.PremiumUpdateRequest -> {
                    // Closes any dialog opened by showLoadingDialog before showing the error
                    // dialog, so the two never stack.
                    dismissLoadingDialog()
                    showErrorDialog(
                        R.string.dialog_network_error_title, R.string.toast_myitem_error_progress,
                        R.string.button_common_close
                    )
                    itemViewModel.restoreItems()
                }

                else -> {}
            }
        }
    }

    /**
     * アイテム詳細データの取得完了を処理します。
     *
     * 処理フロー:
     * 1) [result.data] が空でない場合:
     *    - 先頭のアイテムを [bindItem] に渡す
     *    - ローディングオーバーレイとエラーオーバーレイを非表示
     * 2) 空の場合:
     *    - 空表示の文言を設定してエラーオーバーレイを表示
     */
    private fun handleItemLoaded(result: ApiResult2<ShopItem>?) {
        result?.let {
            // Only the first element is shown; any later items in the list are ignored.
            if (it.data.isNotEmpty()) {
                bindItem(it.data.first())
                requireView().findViewById<View>(R.id.progressOverlay).hide()
                requireView().findViewById<View>(R.id.errorOverlay).hide()
            } else {
                // In the empty case only errorOverlay and its text change, using the
                // empty_shop_item string. The progress overlay is not touched here.
                requireView().findViewById<TextView>(R.id.errorTextView)
                    .text = requireContext().getText(R.string.empty_shop_item)
                requireView().findViewById<View>(R.id.errorOverlay).show()
            }
        }
    }

    /**
     * コイン保有数の取得完了を処理します。
     *
     * 処理フロー:
     * 1) 先頭のコインエンティティを取得
     * 2) プログレスバーを非表示にし、保有数の文言を表示
     */
    private fun handleCoinLoaded(result: ApiResult2<UserCoin>?) {
        // A null result, null data or an empty list changes nothing, so the coin progress bar
        // stays visible.
        result?.data?.let { dataList ->
            val coinEntity = dataList.firstOrNull()
            coinEntity?.let {
                requireView().findViewById<ProgressBar>(R.id.coinProgressBar).hide()
                requireView().findViewById<TextView>(R.id.coinTextView).text = it.ownedText
            }
        }
    }

    /**
     * 交換結果の取得完了を処理します。
     *
     * 処理フロー:
     * 1) 先頭の [PurchasePremiumsReason] を取得
     * 2) [dismissLoadingDialog] を呼び出してローディングダイアログを閉じる
     * 3) [purchaseResult.result] に応じて:
     *    - [PurchasePremiumsReasonCode.OK]: コイン情報更新 → アイテム状態リロード → AR DL 開始
     *    - [PurchasePremiumsReasonCode.LACK_COIN]: コイン不足エラーダイアログを表示
     *    - [PurchasePremiumsReasonCode.HAVING]: 既に保有中エラーダイアログを表示
     *    - [PurchasePremiumsReasonCode.SOLDOUT]: 売り切れダイアログを表示
     */
    private fun handlePurchaseResult(result: ApiResult2<PurchasePremiumsReason>?) {
        // The loading dialog is dismissed only when at least one reason is present. Reason codes
        // not listed below close the dialog and show nothing else.
        result?.data?.let { dataList ->
            val purchaseResult = dataList.firstOrNull()
            purchaseResult?.let {
                dismissLoadingDialog()
                when (it.getReasonCode()) {
                    PurchasePremiumsReasonCode.OK -> {
                        // On OK the coin data is fetched again, the item is reloaded so bindItem
                        // redraws from the new response, and the AR download is started.
                        coinViewModel.fetchCoinHistory()
                        loadItemState()
                        downloadArData()
                    }

                    PurchasePremiumsReasonCode.LACK_COIN -> {
                        showErrorDialog(
                            R.string.dialog_network_error_title, R.string.lack_coin,
                            R.string.button_common_close
                        )
                    }

                    PurchasePremiumsReasonCode.HAVING -> {
                        showErrorDialog(
                            R.string.dialog_network_error_title, R.string.having_item,
                            R.string.button_common_close
                        )
                    }

                    // SOLDOUT uses a message-only dialog with no title, unlike the other failure
                    // codes.
                    PurchasePremiumsReasonCode.SOLDOUT -> {
                        showSimpleDialog(R.string.soldout_item, R.string.button_common_close)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * ローディングダイアログを閉じます。（null安全）
     *
     * 処理フロー:
     * 1) [loadingDialog] が null でない場合に [isAdded] をチェック
     * 2) 表示中なら [dismissAllowingStateLoss] で閉じる
     * 3) [loadingDialog] を null にリセット
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.let {
            // dismissAllowingStateLoss tolerates being called after the host has saved its state.
            // The field is cleared even when the dialog was no longer added, so the next
            // showLoadingDialog creates a fresh one.
            if (it.isAdded) it.dismissAllowingStateLoss()
            loadingDialog = null
        }
    }

    /**
     * アイテム交換リクエストを送信します。
     *
     * 処理フロー:
     * 1) ローディングダイアログを表示（[showLoadingDialog]）
     * 2) [itemViewModel.fetchBanners] にアイテム ID を渡して交換処理を開始
     */
    private fun purchaseItem(item: ShopItem) {
        // ① ローディングダイアログを表示して交換リクエストをサブミット
        showLoadingDialog()
        // The id sent here is item.id from the bound ShopItem, not the itemId field.
        itemViewModel.fetchBanners(item.id)
    }

    /**
     * アイテム状態をリロードします。
     *
     * 処理フロー:
     * 1) エラーオーバーレイを隠し
     * 2) ローディングオーバーレイを表示
     * 3) [itemViewModel.fetchItemsPage] に itemId を渡して取得を開始
     */
    private fun loadItemState() {
        // The progress overlay shown here is hidden again by handleItemLoaded when data is
        // present, or by handleUiState on a PremiumRequest error.
        requireView().findViewById<View>(R.id.errorOverlay).hide()
        val containerView = requireView().findViewById<View>(R.id.progressOverlay)
        containerView.show()
        itemViewModel.fetchItemsPage(itemId)
    }

    /**
     * アイテム情報を View にバインドします。
     *
     * 処理フロー:
     * 1) ActionBar をアイテムタイトルに更新
     * 2) バナー画像・タイトル・サブタイトル・ダウンロード済み表示を設定
     * 3) めぐりポイント表示と制限表示を切り替える
     * 4) 交換ボタンの状態（交換済み／マイアイテムへ／売り切れ／交換）を設定
     * 5) 有効期限・説明・各コンテンツ一覧・注意事項・権利表記を設定（空なら非表示）
     *
     * [item] アイテム
     */
    private fun bindItem(item: ShopItem) {
        // The safe cast means a host that is not a BaseActivity, or has no action bar, leaves the
        // title unchanged.
        val actionBar = (activity as? BaseActivity)?.supportActionBar
        actionBar?.title = item.name

        val imageView2 = requireView().findViewById<ScaledImageView>(R.id.shopItemHeaderBannerImageView)
        imageView2.loadImageWithPlaceholders(
            context = requireContext(),
            url = item.imageUri,
            placeholderRes = R.drawable.loading_title_top_banner,
            errorRes = R.drawable.noimage_title_top_banner,
        )
        requireView().findViewById<TextView>(R.id.shopItemHeaderTitleTextView).text = item.name
        val textView2 = requireView().findViewById<TextView>(R.id.downloadedTextView)
        val isDownloaded = item.isHaving
        // render receives !isHaving, which is true when the item is not yet held.
        textView2.render(!isDownloaded)
        textView2.setRoundedBackground(
            requireContext().getColor(R.color.shop_item_downloaded_view),
            requireContext().dpToPx(3f)
        )
        requireView().findViewById<TextView>(R.id.shopItemHeaderSubTitleTextView).text = item.priceLabel

        // For example, meguriPoint 5 on an item not held gives true and shows the point icon and
        // label. meguriPoint 0, or any held item, gives false and hides both.
        val isPoint = item.meguriPoint > 0 && !item.isHaving
        if (isPoint) {
            requireView().findViewById<ImageView>(R.id.shopItemHeaderMeguriPointIconImageView).show()
            val textView1 = requireView().findViewById<TextView>(R.id.shopItemHeaderMeguriPointTextView)
            textView1.show()
            textView1.text = item.meguriPointLabel
        } else {
            requireView().findViewById<ImageView>(R.id.shopItemHeaderMeguriPointIconImageView).hide()
            requireView().findViewById<TextView>(R.id.shopItemHeaderMeguriPointTextView).hide()
        }

        // True only when no points are shown and isUnstacked is false. For example, meguriPoint 0
        // with isUnstacked false hides the whole row, while isUnstacked true keeps it visible even
        // without points.
        val isStamp = !isPoint && !item.isUnstacked
        if (isStamp) {
            requireView().findViewById<LinearLayout>(R.id.shopItemHeaderMeguriPointLinearLayout).hide()
        } else {
            requireView().findViewById<LinearLayout>(R.id.shopItemHeaderMeguriPointLinearLayout).show()
        }

        val view2 = requireView().findViewById<TextView>(R.id.limitationTextView)
        // dpToPx returns a fractional pixel value, and toInt truncates it for the border width.
        val borderWidth = requireContext().dpToPx(1f).toInt()
        val borderColor = requireContext().getColor(R.color.blue_primary)
        view2.setBorder(borderWidth, borderColor, requireContext().dpToPx(3f))
        val isUnlimited = !item.isUnstacked
        // render receives true when isUnstacked is false.
        view2.render(isUnlimited)

        val isSoldout = item.soldout
        // isHaving is checked before soldout, so a held item that is also sold out shows the held
        // state. Only the final branch attaches the exchange listener.
        if (item.isHaving) {
            if (item.isMediaOnly) {
                requireView().findViewById<TextView>(R.id.groupBuyItemTextView)
                    .setText(R.string.already_exchanged_item)
                val buyButton = requireView().findViewById<Button>(R.id.groupBuyItemButton)
                val backgroundColor = requireContext().getColor(R.color.shop_item_detail_btn_disable)
                buyButton.setRoundedBackground(backgroundColor, requireContext().dpToPx(3f))
                // Media-only items that are already held get a disabled colour and are not
                // clickable. Other held items link to the my-items screen instead.
                buyButton.setClickable(false)
            } else {
                requireView().findViewById<TextView>(R.id.groupBuyItemTextView)
                    .setText(R.string.go_to_my_items)
                val backgroundDrawable = requireContext().getDrawable(R.drawable.button_shop_purchased_ars)
                val button = requireView().findViewById<Button>(R.id.groupBuyItemButton)
                button.background = backgroundDrawable
                button.setOnClickListener { view -> openMyItems(view) }
            }
        } else if (isSoldout) {
            requireView().findViewById<TextView>(R.id.groupBuyItemTextView)
                .setText(R.string.soldout)
            val button = requireView().findViewById<Button>(R.id.groupBuyItemButton)
            val backgroundTint = requireContext().getColor(R.color.gray)
            button.setRoundedBackground(backgroundTint, requireContext().dpToPx(3f))
            // setClickable(false) comes after the background change so the sold-out button ignores
            // taps.
            button.setClickable(false)
        } else {
            requireView().findViewById<TextView>(R.id.groupBuyItemTextView)
                .setText(R.string.exchange_coin_to_item)
            requireView().findViewById<Button>(R.id.groupBuyItemButton)
                .setOnClickListener { view -> confirmExchange(item, view) }
        }

        // Each optional text section gets render with an isEmpty flag for its text, and its text
        // view is filled even when that text is empty.
        requireView().findViewById<View>(R.id.shopItemExpirationDateView).render(item.notes.isEmpty())
        requireView().findViewById<TextView>(R.id.shopItemExpirationDateTextView).text = item.notes
        requireView().findViewById<View>(R.id.shopItemInfoView).render(item.description.isEmpty())
        requireView().findViewById<TextView>(R.id.shopItemInfoTextView).text = item.description

        // item.items is scanned once per section, and a content joins a section only if its type
        // id matches that section's ContentType. Contents of any other type appear in no section.
        val ariItems = ArrayList<ShopItemContent>()
        for (content in item.items) {
            if (content.type == ContentType.AR.typeId) {
                ariItems.add(content)
            }
        }
        requireView().findViewById<View>(R.id.shopItemStampView).render(ariItems.isEmpty())
        // The adapter is built only while an activity is present. Section visibility is still set
        // when there is none.
        activity?.let {
            val adapter2 = ShopArGridAdapter(it, R.layout.griditem_present_ar)
            adapter2.addAll(ariItems)
            val gridView = requireView().findViewById<ExpandableHeightGridView>(R.id.arGridView)
            gridView.setAdapter(adapter2)
        }

        val ariItems2 = ArrayList<ShopItemContent>()
        for (content in item.items) {
            if (content.type == ContentType.WALK_MISSION.typeId) {
                ariItems2.add(content)
            }
        }
        requireView().findViewById<View>(R.id.shopItemWalkTicketView).render(ariItems2.isEmpty())
        activity?.let {
            // Walk-mission contents are listed with their own row layout in an
            // ExpandableHeightListView.
            val adapter = ShopListContentAdapter(it, R.layout.listitem_shop_walkticket_list)
            adapter.addAll(ariItems2)
            requireView().findViewById<ExpandableHeightListView>(R.id.walkTicketListView).setAdapter(adapter)
        }

        val ariItems3 = ArrayList<ShopItemContent>()
        for (content in item.items) {
            if (content.type == ContentType.VOICE.typeId) {
                ariItems3.add(content)
            }
        }
        requireView().findViewById<View>(R.id.shopItemVoiceView).render(ariItems3.isEmpty())
        activity?.let {
            val adapter = ShopListContentAdapter(it, R.layout.listitem_shop_voice_list)
            adapter.addAll(ariItems3)
            requireView().findViewById<ExpandableHeightListView>(R.id.voiceListView).setAdapter(adapter)
        }

        val ariItems4 = ArrayList<ShopItemContent>()
        for (content in item.items) {
            if (content.type == ContentType.WALL_PAPER.typeId) {
                ariItems4.add(content)
            }
        }
        requireView().findViewById<View>(R.id.shopItemWallpaperView).render(ariItems4.isEmpty())
        activity?.let {
            // Wallpaper contents use the same row layout as the voice section.
            val adapter = ShopListContentAdapter(it, R.layout.listitem_shop_voice_list)
            adapter.addAll(ariItems4)
            requireView().findViewById<ExpandableHeightListView>(R.id.wallpaperListView).setAdapter(adapter)
        }

        requireView().findViewById<View>(R.id.shopItemAttentionView).render(item.precaution.isEmpty())
        requireView().findViewById<TextView>(R.id.shopItemAttentionTextView).text = item.precaution
        requireView().findViewById<View>(R.id.shopItemRightsView).render(item.copyright.isEmpty())
        requireView().findViewById<TextView>(R.id.shopItemRightsTextView).text = item.copyright
    }

    /**
     * マイアイテム画面へ遷移します。
     *
     * 処理フロー:
     * 1) [MyItemActivity] を Intent として生成し startActivity で起動
     */
    private fun openMyItems(view: View) {
        // The view parameter is not read; the intent is built from the fragment's context.
        startActivity(Intent(context, MyItemActivity::class.java))
    }

    /**
     * 交換確認ダイアログを表示します。
     *
     * 処理フロー:
     * 1) activity を [BaseActivity] にキャストして取得
     * 2) [ConfirmPurchaseDialog.show] でダイアログを表示
     * 3) ユーザーの確認結果が true なら [purchaseItem] を呼び出す
     *
     * [item] 交換対象アイテム
     */
    private fun confirmExchange(item: ShopItem, view: View) {
        // A hard cast, so a host that is not a BaseActivity, or a detached fragment, throws here.
        val activity = activity as BaseActivity
        // A false answer does nothing; only true sends the exchange request.
        ConfirmPurchaseDialog.show(activity, item) { confirmed: Boolean ->
            if (confirmed) {
                purchaseItem(item)
            }
        }
    }

    /**
     * コイン管理画面（[UserCoinActivity]）へ遷移します。
     *
     * 処理フロー:
     * 1) [UserCoinActivity] を Intent として生成し startActivity で起動
     */
    private fun openUserCoin(context: Context) {
        startActivity(Intent(context, UserCoinActivity::class.java))
    }

    /**
     * コインショップ画面（[CoinActivity]）へ遷移します。
     *
     * 処理フロー:
     * 1) [CoinActivity] を Intent として生成し startActivity で起動
     */
    private fun openCoinShop(context: Context) {
        startActivity(Intent(context, CoinActivity::class.java))
    }

    /**
     * The positive button calls onDialogDismissed, whose body is empty, so pressing it runs no
     * extra logic.
     */
    private fun showErrorDialog(@StringRes titleRes: Int, @StringRes messageRes: Int, @StringRes buttonRes: Int) {
        AlertDialog2.AlertDialogBuilder(requireContext())
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setPositiveButton(buttonRes) { d, w -> onDialogDismissed(d, w) }
            .create()
            .show()
    }

    /**
     * Public setter used by newInstance. onViewCreated overwrites the value when arguments are
     * present.
     */
    fun setItemId(itemId: Int) {
        this.itemId = itemId
    }

    /**
     * The button handler onDialogCancelled also has an empty body.
     */
    private fun showSimpleDialog(@StringRes messageRes: Int, @StringRes buttonRes: Int) {
        AlertDialog2.AlertDialogBuilder(requireContext())
            .setMessage(messageRes)
            .setPositiveButton(buttonRes) { d, w -> onDialogCancelled(d, w) }
            .create()
            .show()
    }

    private fun showLoadingDialog() {
        // Returns early while a dialog is tracked. A dialog the user cancelled stays tracked until
        // dismissLoadingDialog clears the field.
        if (loadingDialog != null) return
        loadingDialog = ProgressDialogFragment.newInstance(getString(R.string.textview_common_process_communication))
        loadingDialog?.isCancelable = true
        // requireFragmentManager throws if the fragment is not attached. The tag is the simple
        // class name.
        loadingDialog?.show(requireFragmentManager(), ShopItemDetailFragment::class.java.getSimpleName())
    }

    /**
     * Has an empty body; it exists only as the positive-button handler passed by showErrorDialog.
     */
    private fun onDialogDismissed(dialog: DialogInterface, which: Int) {

    }

    /**
     * Has an empty body; it exists only as the positive-button handler passed by showSimpleDialog.
     */
    private fun onDialogCancelled(dialog: DialogInterface, which: Int) {

    }

    companion object {
        private const val ARGS_ITEM_ID: String = "item_id"
        /**
         * Stores the id both in the arguments Bundle, which survives recreation, and directly
         * through setItemId. For example, newInstance(42) gives itemId 42 before and after
         * onViewCreated.
         */
        fun newInstance(itemId: Int): ShopItemDetailFragment {
            val fragment = ShopItemDetailFragment()
            val args = Bundle()
            args.putInt(ARGS_ITEM_ID, itemId)
            fragment.setArguments(args)
            fragment.setItemId(itemId)
            return fragment
        }
    }
}
