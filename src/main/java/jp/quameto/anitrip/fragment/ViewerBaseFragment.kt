/*
 * Shows one diary entry and lets the user act on it: a subclass gives the layout and API endpoint,
 * onCreateView inflates and binds the views and sends a readaction request for the ACTION_ID
 * argument, and the subclass calls bindAction once it has a Diary. The "..." button opens an owner
 * menu (share toggle, delete) or a mute/report menu. Their choices come back under request codes
 * 37392–37394 to onChoiceSelected, onFirstItem and onSecondItem. Those send requests through three
 * loader helpers whose success callbacks notify the host activity, which must implement
 * ViewerListener. The stored action is set only at the end of bindAction, so every menu handler
 * depends on it having run.
 */
package jp.quameto.anitrip.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.android.volley.Request
import app.alert.ActivityDialogBuilder
import factory.LoaderFactory
import app.dialog.BaseOnClickDialogFragment
import app.dialog.ConfirmDialogFragment
import app.image.loadUserIcon
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Diary
import app.model.Tag
import app.ui.Invalidatable
import app.user.AnalyticsEvents
import app.util.DateUtils
import app.util.Logger
import app.util.ToastUtils
import app.util3.ActionTagHelper
import app.util3.ViewUtils
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.ProfileActivity
import jp.quameto.anitrip.fragment.dialog.common.ShareDialogFragment
import org.json.JSONException
import org.json.JSONObject

/**
 * 基本viewer
 * <P>
 * アクションに関するデータがセットされます。
 */
abstract class ViewerBaseFragment : BaseFragment(), Invalidatable,
    BaseOnClickDialogFragment.ChoiceListener, ConfirmDialogFragment.ConfirmListener {
    /**
     * viewer作成用のinterface
     * activityにはこのinterfaceが必要です。
     */
    interface ViewerListener {
        /**
         * Called when the share-toggle request sent from onFirstItem succeeds.
         */
        fun onActionChanged()

        /**
         * Called when a delete, mute or report request succeeds.
         */
        fun onSharedChanged()

        fun onActionError(mMessage: String)

        fun onDeleted()
    }

    companion object

    /**
     * 日誌情報
     */
    private var action: Diary? = null

    /**
     * 日誌のID
     */
    protected var actionId: Int = 0
        private set

    /**
     * Built from the activity in onCreateView and used by renderTags to inflate each tag button;
     * null before that.
     */
    private var inflater: LayoutInflater? = null
    private var unbinder: Unbinder? = null
    /**
     * Set in onAttach; the loader callbacks dereference it with !!.
     */
    protected var listener: ViewerListener? = null
        private set
    /**
     * Created in onCreateView with this fragment as its Invalidatable.
     */
    protected var helper: ActivityDialogBuilder? = null
        private set

    /**
     * Each request kind has its own helper, so each one gets its own success listener;
     * onCreateView wires them.
     */
    private val updateLoader = LoaderFactory.getFactory().defaultLoaderHelper

    private val deleteLoader = LoaderFactory.getFactory().defaultLoaderHelper

    private val reportLoader = LoaderFactory.getFactory().defaultLoaderHelper

    /**
     * タグのレイアウトを監視するリスナー
     */
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Runs on every global layout of the tag container once renderTags has registered it, and
        // hands itself to the tag helper together with the container.
        override fun onGlobalLayout() {
            ActionTagHelper.layoutTagButtons(mTagLayout!!, resources, this)
        }
    }

    /**
     * ユーザのアイコン
     */
    @JvmField
    @BindView(R.id.userIconImageView)
    var mUserIconImage: ImageView? = null

    /**
     * ユーザの名前テキスト
     */
    @JvmField
    @BindView(R.id.userNameTextView)
    var mUserNameText: TextView? = null

    /**
     * 日付(yyyy.MM.dd HH:mm)
     */
    @JvmField
    @BindView(R.id.dateTextView)
    var mDateText: TextView? = null

    /**
     * 日誌名
     */
    @JvmField
    @BindView(R.id.titleTextView)
    var mTitleText: TextView? = null

    /**
     * 非公開アイコン
     */
    @JvmField
    @BindView(R.id.privateImageView)
    var mPrivateImage: ImageView? = null

    /**
     * 共有ボタン
     */
    @JvmField
    @BindView(R.id.shareDialogButton)
    var mShareDialogButton: Button? = null

    /**
     * コメント
     */
    @JvmField
    @BindView(R.id.commentTextView)
    var mCommentText: TextView? = null

    /**
     * タグ
     */
    @JvmField
    @BindView(R.id.tagRelativeLayout)
    var mTagLayout: RelativeLayout? = null

    /**
     * 「...」
     * 日誌を削除、編集できる
     */
    @JvmField
    @BindView(R.id.moreImageView)
    var mMoreImage: ImageView? = null


    /**
     * 共有ボタンを押した時の動作
     */
    private val shareClickListener = View.OnClickListener {
        val fm = this.activity!!.supportFragmentManager
        val action = this@ViewerBaseFragment.action
        ShareDialogFragment.show2(action!!, fm)
    }

    /**
     * レイアウトのIDを取得する
     * @return レイアウトのIDを返す
     */
    protected abstract val layoutId: Int

    /**
     * アクションAPIのエンドポイント
     */
    protected abstract val endpoint: String

    /**
     * True only for non-null flags with bit 0x100 set, e.g. 0x102 gives true and 0x002 gives
     * false.
     */
    protected fun hasBit100(flags: Int?): Boolean {
        return (flags != null && flags and 0x100 == 0x100)
    }

    /**
     * True only for non-null flags with bit 0x2 set, e.g. 0x103 gives true and 0x101 gives false.
     */
    protected fun hasBit2(flags: Int?): Boolean {
        return (flags != null && flags and 0x2 == 0x2)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // A host that lacks ViewerListener makes attachment fail here, so later code may treat
        // listener as present.
        if (activity is ViewerListener) {
            this.listener = activity
        } else {
            throw ClassCastException(getString(R.string.throw_unimplemented_viewer_listener))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        root: Bundle?
    ): View? {
        super.onCreateView(inflater, container, root)

        // The update loader (share toggle) reports to muteCallback, which calls onActionChanged.
        // The delete loader reports to updateCallback, and the report loader (mute and report) to
        // reportCallback; both of these call onSharedChanged.
        updateLoader.setListener(muteCallback)
        updateLoader.setCallback(ActivityLoaderHelper(activity!!, "ViewerBaseFragment"))
        deleteLoader.setListener(updateCallback)
        deleteLoader.setCallback(ActivityLoaderHelper(activity!!, "ViewerBaseFragment"))
        reportLoader.setListener(reportCallback)
        reportLoader.setCallback(ActivityLoaderHelper(activity!!, "ViewerBaseFragment"))

        this.helper = ActivityDialogBuilder(activity, this)


        /*
         * ひな形の作成とbind
         */
        val v = inflater.inflate(layoutId, container, false)
        // Kept apart from the parameter so renderTags can inflate tag buttons later.
        this.inflater = LayoutInflater.from(activity)
        // Binds the @BindView fields and @OnClick handler; the unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, v)

        val args = arguments
        // With no arguments, or with ACTION_ID missing or 0, the view comes back as is and no read
        // is sent.
        if (args == null) {
            Logger.error("ViewerBaseFragment", "Arguments is null.")
            return v
        }

        this.actionId = args.getInt("ACTION_ID", 0)
        if (this.actionId == 0) {
            Logger.error("ViewerBaseFragment", "Action id is 0")
            return v
        }

        sendReadAction(this.actionId)

        return v
    }


    /**
     * アクションに関する情報のバインド
     *
     * @param action アクション
     **/
    protected fun bindAction(action: Diary) {
        // If detached, nothing is bound and action stays unset, so the menu and icon handlers find
        // no action.
        val context = activity ?: return

        mUserIconImage?.let {
            it.loadUserIcon(context, action.userImageSmallUri, false)
        }

        ViewUtils.setTextIfNotEmpty(mUserNameText, action.userName)
        // 日付
        bindDate(action)

        val isShared = action.shared
        // Only shared == 0 counts as private; null or any other value shows the share button
        // instead.
        if (isShared != null && isShared == 0.toByte()) {
            mPrivateImage!!.visibility = View.VISIBLE
            mShareDialogButton!!.visibility = View.GONE
        } else {
            mPrivateImage!!.visibility = View.GONE
            mShareDialogButton!!.visibility = View.VISIBLE
            mShareDialogButton!!.setOnClickListener(shareClickListener)
        }

        ViewUtils.setTextAndVisibility(mCommentText, action.comment, true)
        renderTags(action.tags)

        val titleName = action.titleName
        // A null title shows as empty text.
        mTitleText!!.text = titleName ?: ""

        updateMoreVisibility(action)


        // Stored only after every view is bound. The share and more click handlers read it
        // with !!, so they rely on bindAction having run.
        this.action = action
    }

    protected open fun bindDate(action: Diary) {
        val dateTimeText = DateUtils.formatDate(
            DateUtils.parseDate(
                action.localTime,
                "yyyy/MM/dd HH:mm:ss"
            ), "yyyy.MM.dd HH:mm"
        )

        ViewUtils.setTextAndVisibility(mDateText, dateTimeText, true)
    }

    /**
     * The more button shows only when a user is logged in and the entry has a user id.
     */
    private fun updateMoreVisibility(action: Diary) {
        // ログインしていない時か、ユーザIDがない時はMoreImageを非表示にする
        val user = ButaimeguriApplication.getCurrentUser()

        val userId = action.userId
        if (user == null) {
            mMoreImage!!.visibility = View.GONE
            return
        }

        if (userId == null) {
            mMoreImage!!.visibility = View.GONE
            return
        }

        // 通報機能
        mMoreImage!!.visibility = View.VISIBLE
        mMoreImage!!.setOnClickListener(moreClickListener)
    }

    private fun showEditMenu() {
        // Item order matters: the share toggle comes first only when shared is non-null, and
        // delete is always last, matching onFirstItem and onSecondItem.
        val ss = ArrayList<String>()

        val action = action!!
        if (action.shared != null) {
            // シェアの表示
            val isShared = action.shared
            // shared 0 shows the change_shared label and any other value the change_not_shared
            // label, in step with the toggle in onFirstItem.
            val shared = if (isShared != null && isShared == 0.toByte())
                R.string.dialog_selection_change_shared
            else
                R.string.dialog_selection_change_not_shared
            ss.add(getString(shared))
        }

        // 削除
        ss.add(getString(R.string.dialog_selection_delete))

        val bundle = BaseOnClickDialogFragment.makeArgs(ss)
        // This dialog answers through ConfirmListener (onFirstItem / onSecondItem), not through
        // onChoiceSelected.
        showDialogForResult(ConfirmDialogFragment::class.java, bundle, 37394, "tag")
    }

    private fun showMuteReportMenu() {
        val bundle = BaseOnClickDialogFragment.makeArgs(
            arrayOf(
                getString(R.string.dialog_selection_mute),
                getString(R.string.dialog_selection_report)
            )
        )

        // Handled in onChoiceSelected: index 0 mutes, index 1 opens the report menu.
        showDialogForResult(BaseOnClickDialogFragment::class.java, bundle, 37392, "tag")
    }

    private fun showReportMenu() {
        val bundle = BaseOnClickDialogFragment.makeArgs(
            arrayOf(
                getString(R.string.dialog_selection_report_spam),
                getString(R.string.dialog_selection_report_sensitive_image),
                getString(R.string.dialog_selection_report_harmful)
            )
        )

        // The chosen index is turned into a report type by toReportType.
        showDialogForResult(BaseOnClickDialogFragment::class.java, bundle, 37393, "tag")
    }


    /**
     * 「...」ボタンを押した場合のリスナー
     */
    private val moreClickListener = View.OnClickListener {
        val user = ButaimeguriApplication.getCurrentUser()
        val action = action

        // The entry's owner gets the edit menu; everyone else gets mute/report.
        if (action!!.userId == user.id) {
            showEditMenu()
        } else {
            showMuteReportMenu()
        }
    }

    /**
     * Maps the report menu index to the type sent, 0→1, 1→2, 2→3 (e.g. sensitive image at index 1
     * sends 2); any other index throws.
     */
    private fun toReportType(buttonId: Int): Byte {
        return when (buttonId) {
            0 -> 1
            1 -> 2
            2 -> 3
            else -> throw IllegalArgumentException("mute and report selection error")
        }

    }


    /**
     * Tagの描画
     *
     * @param tags 表示するタグ
     */
    private fun renderTags(tags: List<Tag>?) {
        // A null list leaves the old tag views in place, while an empty list clears them.
        if (tags == null)
            return

        mTagLayout!!.removeAllViews()

        for (i in tags.indices) {
            val tag = tags[i]
            val name = tag.name
            // Nameless tags are skipped, but the index still counts them.
            if (name == null || name.isEmpty())
                continue

            val button = inflater!!.inflate(
                R.layout.viewer_tag,
                this.mTagLayout, false
            ) as TextView

            val type = tag.type
            // Type 101 gets the UGC background; other types keep the layout's default.
            if (type != null && type == 101.toByte()) {
                button.setBackgroundResource(R.drawable.shape_ugc_tag)
            }

            button.text = name
            // Ids come from list position plus one, so they are never 0; e.g. tags [a, "", c] give
            // ids 1 and 3.
            button.id = i + 1

            val margin = resources.getDimensionPixelSize(R.dimen.viewer_margin_smaller)
            val height = resources.getDimensionPixelSize(R.dimen.viewer_tag_height)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height)
            params.setMargins(0, 0, margin, margin)
            this.mTagLayout!!.addView(button, params)
        }

        // The layout listener is added again on each render.
        this.mTagLayout!!.viewTreeObserver.addOnGlobalLayoutListener(this.layoutListener)
    }


    /**
     * 選択ダイアログで選ばれた項目に応じた処理
     */
    override fun onChoiceSelected(requestCode: Int, dialog: BaseOnClickDialogFragment, which: Int) {
        // Request codes other than 37392 and 37393 are ignored here.
        when (requestCode) {
            37392 -> when (which) {
                0 -> sendMute()
                1 -> showReportMenu()
                else -> throw IllegalArgumentException("mute and report selection error")
            }
            37393 -> sendReportAction(toReportType(which))
        }
    }


    /**
     * Delete choice: needs a bound action with a non-zero id, a user id and updatedAt, then sends
     * a DELETE to endpoint/id with User_id and updated_at in the body.
     */
    override fun onSecondItem(dialog: DialogInterface) {
        val action = action

        if (action == null) {
            ToastUtils.showLongToast(activity!!, getString(R.string.toast_delete_error))
            return
        }

        val actionId = action.id
        val userId = action.userId
        if (actionId == null || actionId == 0 || userId == null) {
            ToastUtils.showLongToast(activity!!, getString(R.string.toast_delete_error))
            return
        }

        val updatedAt = action.updatedAt
        if (updatedAt == null) {
            ToastUtils.showLongToast(activity!!, getString(R.string.toast_shared_change_error))
            return
        }

        // 削除
        deleteLoader.delete(
            endpoint + "/" + actionId,
            "User_id=" + userId + "&updated_at=" + updatedAt
        )
    }


    /**
     * Share-toggle choice, or delete when the menu had no toggle.
     */
    override fun onFirstItem(dialog: DialogInterface) {
        val action = action

        if (action == null) {
            ToastUtils.showLongToast(activity!!, getString(R.string.toast_shared_change_error))
            return
        }
        // Without a shared value the menu holds only delete, as its first item.
        if (action.shared == null) {
            onSecondItem(dialog)
            return
        }

        val actionId = action.id
        val userId = action.userId
        if (actionId == null || actionId == 0 || userId == null) {
            ToastUtils.showLongToast(activity!!, getString(R.string.toast_shared_change_error))
            return
        }

        val shared = action.shared
        if (shared == null) {
            ToastUtils.showLongToast(activity!!, getString(R.string.toast_shared_change_error))
            return
        }

        try {
            val url = endpoint + "/" + actionId
            // A fresh Diary carrying only userId and the new shared value, so the JSON holds just
            // those fields.
            val newAction = Diary()
            newAction.userId = userId
            // 1 becomes 0 and any other value becomes 1, e.g. a private entry (0) is sent as 1.
            newAction.shared = if (shared == 1.toByte()) 0.toByte() else 1.toByte()
            val json = newAction.toJson()

            // Goes to endpoint/actionId through the update loader, whose success calls
            // onActionChanged.
            updateLoader.sendJson(url, json, false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }


    }


    /**
     * 「ミュート」を押した時の動作
     */
    private fun sendMute() {
        val userId = ButaimeguriApplication.getCurrentUser().id
        val actionId = action!!.id
        val json = JSONObject()
        try {
            json.put("User_id", userId as Any?)
            json.put("Action_id", actionId)
        } catch (e: JSONException) {
            ToastUtils.showLongToast(activity!!, getString(R.string.toast_report_error))
            Logger.error("ViewerBaseFragment", "json exception in sendMuteAction", e)
        } finally {
            // Because this runs in finally, the request is sent even after the error toast, with
            // whatever fields were set.
            reportLoader.sendJson("muteaction", json, true)
        }
    }


    /**
     * 「通報する」を選択した時の動作
     */
    private fun sendReportAction(type: Byte) {
        val userId = ButaimeguriApplication.getCurrentUser().id
        val actionId = action!!.id
        val json = JSONObject()
        try {
            json.put("User_id", userId as Any?)
            json.put("Action_id", actionId)
            json.put("type", type)
        } catch (e: JSONException) {
            ToastUtils.showLongToast(activity!!, getString(R.string.toast_report_error))
            Logger.error("ViewerBaseFragment", "json exception in sendReportAction", e)
        } finally {
            // Sent through the same report loader as mute, with type 1–3 from toReportType.
            reportLoader.sendJson("reportaction", json, true)
        }
    }


    /**
     * 日誌を読んだことを伝える
     */
    private fun sendReadAction(actionId: Int?) {
        // Called from onCreateView only with a non-zero id, but it checks the id again itself.
        if (actionId == null || actionId == 0) {
            Logger.error("ViewerBaseFragment", "actionId is null or zero.")
            return
        }

        try {
            val json = JSONObject()
            json.put("Action_id", actionId)
            // Without a logged-in user no read is sent.
            val user = ButaimeguriApplication.getCurrentUser() ?: return
            json.put("User_id", user.id)

            // Uses a fresh helper, not one of the three fields, so the cancelAll calls in
            // onDestroyView do not reach it.
            LoaderFactory.getFactory().defaultLoaderHelper.sendJson("readaction", json, true)
        } catch (e: JSONException) {
            Logger.error("ViewerBaseFragment", "Bind Json exception: $e")
            e.printStackTrace()
        }

    }


    /**
     * Listener of updateLoader (share toggle).
     */
    private val muteCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(
            mLoader: NetworkLoader<*>,
            request: Request<JSONObject>,
            response: JSONObject
        ) {
            listener!!.onActionChanged()
        }

        override fun onError(
            mLoader: NetworkLoader<*>,
            request: Request<JSONObject>,
            exception: Exception
        ) {

        }
    }


    /**
     * Listener of deleteLoader.
     */
    private val updateCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(
            mLoader: NetworkLoader<*>,
            request: Request<JSONObject>,
            response: JSONObject
        ) {
            listener!!.onSharedChanged()
        }

        override fun onError(
            mLoader: NetworkLoader<*>,
            request: Request<JSONObject>,
            exception: Exception
        ) {

        }
    }


    /**
     * Listener of reportLoader, shared by mute and report.
     */
    private val reportCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(
            mLoader: NetworkLoader<*>,
            request: Request<JSONObject>,
            response: JSONObject
        ) {
            listener!!.onSharedChanged()
        }

        override fun onError(
            mLoader: NetworkLoader<*>,
            request: Request<JSONObject>,
            exception: Exception
        ) {

        }
    }

    /**
     * Unbinds the views and cancels any pending delete and share-toggle requests before the view
     * goes away.
     */
    override fun onDestroyView() {
        unbinder!!.unbind()
        this.deleteLoader.cancelAll()
        this.updateLoader.cancelAll()
        super.onDestroyView()
    }

    @OnClick(R.id.userIconImageView)
    fun userIconOnClick() {
        // Needs a context and a bound action; it logs the tap with titleTagId before opening the
        // author's profile.
        val context = context ?: return
        val action = action ?: return
        val intent = ProfileActivity.createIntent(context, action.userId)

        AnalyticsEvents.tapUserIcon(AnalyticsEvents.EventSource.Viewer, action.titleTagId).send()
        startActivity(intent)
    }
}
