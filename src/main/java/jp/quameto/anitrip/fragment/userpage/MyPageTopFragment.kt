/*
 * Shows a user's profile page: a list header holds the icon, name, profile text, three activity
 * counts and a date navigator, and the list below it holds that user's posts for one day.
 * onCreateView reads the user id from the arguments, wires both loader helpers to their callbacks,
 * builds the header, and starts a history request and a post-list request for today. The post-list
 * callback refills the list and stores the previous, current and next dates from the reply. The
 * date navigator and returning activities then reuse those dates to request another day or reload
 * the current one. The view fields are set in onCreateView, so the bind and update methods expect
 * it to have run.
 */
package jp.quameto.anitrip.fragment.userpage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.android.volley.Request

import app.util.DateUtils
import app.util.LanguageGroup
import app.util.Logger

import app.model.Counts
import app.model.Diary
import app.model.UserProfile

import app.image.loadUserIcon

import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader

import factory.LoaderFactory

import app.user.AnalyticsEvents

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.DiaryViewerActivity
import jp.quameto.anitrip.activity.SeichiNowViewerActivity
import jp.quameto.anitrip.activity.userpage.MyActionListActivity
import jp.quameto.anitrip.adapter.MyPageTopAdapter
import jp.quameto.anitrip.fragment.BaseFragment

import org.json.JSONObject

/**
 * プロフィール画面のフラグメント
 */
class MyPageTopFragment : BaseFragment() {
    /** 投稿一覧  */
    private var actions: ArrayList<Diary>? = null

    /** アダプタ  */
    private var adapter: MyPageTopAdapter? = null

    /** 前日日付  */
    private var prevDate: Date? = null

    /** 当日日付  */
    private var currentDate: Date? = null

    /** 翌日日付  */
    private var nextDate: Date? = null

    /** 表示中ユーザーID  */
    private var userId: Int? = null

    /** 該当記録無しView  */
    private var emptyView: View? = null

    /** 画像View  */
    private var userIconImageView: ImageView? = null

    /** ユーザ名View  */
    private var userNameTextView: TextView? = null

    /** ユーザプロフィールView  */
    private var userProfileTextView: TextView? = null

    /** リスト  */
    @BindView(R.id.listView)
    lateinit var mListView: ListView

    /** 翌日表示部分View  */
    private var nextDateLayout: LinearLayout? = null

    /** 前日表示部分View  */
    private var prevDateLayout: LinearLayout? = null

    /** 当日日付View  */
    private var currentDateTextView: TextView? = null

    /** チェックイン数View  */
    private var checkInCountTextView: TextView? = null

    /** 聖地ナウ数View  */
    private var seichiNowCountTextView: TextView? = null

    /** 日記数View  */
    private var diaryCountTextView: TextView? = null

    /** ButterKnife  */
    private var unbinder: Unbinder? = null

    /** ローダヘルパ  */
    private val actionListLoader = LoaderFactory.getFactory().defaultLoaderHelper
    /**
     * Separate field for the user-history request. Its listener is userTopCallback, while
     * actionListLoader gets actionListCallback; both are cancelled in onDestroy.
     */
    private val userHistoryLoader = LoaderFactory.getFactory().defaultLoaderHelper

    /**
     * Shared by the three count sections in the header; onCategoryClick tells them apart by view
     * id.
     */
    private val categoryClickListener = View.OnClickListener { view -> onCategoryClick(view) }

    /**
     * Set on both the next-day and previous-day layouts by setDateNavListener; onDateNavClick
     * picks the stored date by view id.
     */
    private val dateNavClickListener = View.OnClickListener { view -> onDateNavClick(view) }

    /** リストアイテムのクリック  */
    private val itemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ -> onItemClick(parent, position) }

    /** 投稿一覧読み込みコールバック  */
    private val actionListCallback = object : LoaderHelper.LoaderCallback {
        // Runs when one day's posts arrive. The list is shown first, then the date fields are
        // refreshed and the header is redrawn with the new dates and the number of posts.
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            // A response without a data object is ignored, leaving the list and the dates as they
            // were.
            val data = response.optJSONObject("data") ?: return
            val actionList = Diary.parseList(data.optJSONArray("actions"))
            showActions(actionList)

            // When the date object is absent, all three dates are cleared. This hides both
            // navigation arrows and blanks the date text in updateDateHeader.
            val dateObj = data.optJSONObject("date")
            if (dateObj != null) {
                val prevDateStr = dateObj.optString("prev")
                val currentDateStr = dateObj.optString("current")
                val nextDateStr = dateObj.optString("next")
                // Each date becomes whatever DateUtils.parseDate returns for its string. These
                // stored values are what onDateNavClick and onActivityResult later request.
                if (prevDateStr != null) prevDate = DateUtils.parseDate(prevDateStr)
                if (currentDateStr != null) currentDate = DateUtils.parseDate(currentDateStr)
                if (nextDateStr != null) nextDate = DateUtils.parseDate(nextDateStr)
            } else {
                prevDate = null
                currentDate = null
                nextDate = null
            }
            // A null list from Diary.parseList counts as zero posts in the header text.
            val count = actionList?.size ?: 0
            updateDateHeader(nextDate, currentDate, prevDate, count)
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {

        }
    }

    /** ユーザ情報読み込みコールバック  */
    private val userTopCallback = object : LoaderHelper.LoaderCallback {
        // Builds the profile and the counts from the user and history objects and binds them to
        // the header; a response without data changes nothing.
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            val data = response.optJSONObject("data") ?: return
            val userObj = data.optJSONObject("user")
            val historyObj = data.optJSONObject("history")
            val userProfile = UserProfile().apply { readJson(userObj) }
            val counts = Counts().apply { parseJson(historyObj) }
            bindUserInfo(userProfile, counts)

        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {

        }
    }

    /**
     * 投稿一覧を取得する
     */
    private fun requestActions(cal: Calendar, userId: Int?) {
        // Query for one day's posts: the user id, a fixed type value, the calendar date as
        // formatted by DateUtils, and the locale group as an integer. The date is sent as
        // nearest_date, and it is the reply's date object, not cal, that becomes currentDate.
        val query = "User_id=" + userId + "&type=" + 263 + "&nearest_date=" + DateUtils.formatDate(cal) + "&lng_type=" + LanguageGroup.getLocaleGroup().toInt()
        actionListLoader.get("actionlist", query)
    }

    /**
     * Falls back to the present moment when date is null, so a missing stored date requests the
     * posts nearest to now.
     */
    private fun requestActionsOn(date: Date?, userId: Int?) {
        val cal = Calendar.getInstance()
        date?.let { cal.time = it }
        requestActions(cal, userId)
    }

    /**
     * ユーザ履歴を取得する
     */
    private fun requestUserHistory(userId: Int?) {
        // Fetches the profile and counts; the reply goes to userTopCallback.
        val query = "User_id=" + userId
        userHistoryLoader.get("userhistory", query)
    }

    /**
     * 投稿一覧表示
     */
    fun showActions(list: ArrayList<Diary>?) {
        // Clears the backing list in place, or creates it on first use. onCreateView can then
        // refill a new adapter from it after the view is rebuilt.
        actions?.clear() ?: run {
            actions = ArrayList()
        }

        adapter?.clear()

        // A null or empty list shows the empty-state view inside the header. emptyView and adapter
        // are dereferenced here, so this relies on onCreateView having run.
        if (list == null || list.size == 0) {
            emptyView!!.visibility = View.VISIBLE
        } else {
            emptyView!!.visibility = View.GONE
            // actions keeps the items in a field of the fragment, while the adapter is created
            // anew in each onCreateView.
            actions!!.addAll(list)
            adapter!!.addAll(actions!!)
        }
    }

    /**
     * INVISIBLE keeps a missing neighbour day's space in the header. Example: with a null next
     * date and five posts, the next arrow is hidden, and the text is the footprint string filled
     * with the MM.dd form of the current date and 5.
     */
    fun updateDateHeader(nextDate: Date?, currentDate: Date?, prevDate: Date?, count: Int) {
        nextDateLayout!!.visibility = if (nextDate == null) View.INVISIBLE else View.VISIBLE
        prevDateLayout!!.visibility = if (prevDate == null) View.INVISIBLE else View.VISIBLE
        if (currentDate == null) {
            currentDateTextView!!.text = ""
        } else {
            val text = getString(R.string.textview_date_footprint,
                    DateUtils.formatDate(currentDate, "MM.dd"), count)
            currentDateTextView!!.text = text
        }
    }

    /**
     * One listener serves both arrows; both layouts must already have been found in onCreateView.
     */
    fun setDateNavListener(l: View.OnClickListener) {
        nextDateLayout!!.setOnClickListener(l)
        prevDateLayout!!.setOnClickListener(l)
    }

    /**
     * ユーザ情報を表示する
     */
    fun bindUserInfo(userProfile: UserProfile?, counts: Counts?) {
        // A null profile leaves the icon, name and profile text untouched, while null counts
        // resets all three numbers to "0".
        userProfile?.let {
            val imageUri = it.imageUri
            // The icon is loaded through the loadUserIcon extension with the host activity, and
            // only if the image view field is set.
            userIconImageView?.let { iv -> iv.loadUserIcon(activity!!, imageUri) }
            userNameTextView!!.text = it.name
            userProfileTextView!!.text = it.profile
        }
        counts?.let {
            // Each count is turned into text by string concatenation with an empty string.
            checkInCountTextView!!.text = "" + it.checkinNum
            seichiNowCountTextView!!.text = "" + it.seichinowNum
            diaryCountTextView!!.text = "" + it.diaryNum
        } ?: run {
            checkInCountTextView!!.text = "0"
            seichiNowCountTextView!!.text = "0"
            diaryCountTextView!!.text = "0"
        }
    }

    /**
     * Opens MyActionListActivity for the tapped count section, passing the user id, an action type
     * and a title. Any other view id returns before anything starts. The request code used here is
     * the one onActivityResult matches to reload the current day.
     */
    private fun onCategoryClick(view: View) {
        val intent = Intent()
        intent.setClassName(activity!!.packageName, MyActionListActivity::class.java.name)
        when (view.id) {
            R.id.userCheckInCountLinearLayout -> {
                intent.putExtra("user_id", userId)
                intent.putExtra("action_type", 256)
                intent.putExtra("actionbar_label", getString(R.string.textview_usertop_checkin))
            }
            R.id.userSeichiNowCountLinearLayout -> {
                intent.putExtra("user_id", userId)
                intent.putExtra("action_type", 2)
                intent.putExtra("actionbar_label", getString(R.string.textview_usertop_photo))
            }
            R.id.userDiaryCountLinearLayout -> {
                intent.putExtra("user_id", userId)
                intent.putExtra("action_type", 4)
                intent.putExtra("actionbar_label", getString(R.string.textview_usertop_diary))
            }
            else -> return
        }
        startActivityForResult(intent, 30830)
    }

    /**
     * Requests the day before or after the one shown, using dates from the last post-list reply. A
     * null date falls back to now in requestActionsOn.
     */
    private fun onDateNavClick(v: View) {
        when (v.id) {
            R.id.nextDateLinearLayout -> {
                Logger.verbose("MyPageTopFragment", "nextDateLinearLayout")
                requestActionsOn(nextDate, userId)
            }
            R.id.prevDateLinearLayout -> {
                Logger.verbose("MyPageTopFragment", "prevDateLinearLayout")
                requestActionsOn(prevDate, userId)
            }
        }
    }

    private fun onItemClick(parent: AdapterView<*>, position: Int) {
        // The list view's own getItemAtPosition is used, so the header row is accounted for when
        // the position is mapped to a Diary.
        val diary = parent.getItemAtPosition(position) as Diary
        // Any type with bit 0x04 set opens the diary viewer; every other type opens the SeichiNow
        // viewer.
        if (diary.type!! and 0x04 != 0) {   // 日記
            val intent = Intent()
            intent.setClassName(activity!!.packageName, DiaryViewerActivity::class.java.name)
            // The id extra is sent only when the id is non-null and non-zero.
            if (diary.id != null && diary.id != 0) {
                intent.putExtra("ACTION_ID", diary.id)
            }
            // 日記本文を表示するActivityを起動する
            startActivityForResult(intent, MyActionListFragment.REQUEST_CODE_VIEW_DIARY)
            AnalyticsEvents.tapDiary(AnalyticsEvents.EventSource.UserTop, false, false).send()
        } else {
            val intent = SeichiNowViewerActivity.createIntent(activity!!.packageName, diary)
            startActivityForResult(intent, MyActionListFragment.REQUEST_CODE_VIEW_SEICHINOW)
            AnalyticsEvents.tapSeichinow(AnalyticsEvents.EventSource.UserTop, false, false, false).send()
        }
    }

    /** {@inheritDoc}  */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are acted on; any other result code leaves the list as it is.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        // Only the low 16 bits of the request code are compared, since request codes started from
        // a fragment are carried in those bits.
        when (requestCode and 0xffff) {
            30830 -> {
                requestActionsOn(currentDate, userId)
            }
            MyActionListFragment.REQUEST_CODE_VIEW_SEICHINOW, MyActionListFragment.REQUEST_CODE_VIEW_DIARY -> {
                // The viewers ask for a reload by returning INVALIDATE_FLAG true. With no data, or
                // with the flag false, nothing is refreshed.
                if (data == null) return
                val invalidateFlag = data.getBooleanExtra("INVALIDATE_FLAG", false)
                if (invalidateFlag) {
                    requestActionsOn(currentDate, userId)
                }
            }
        }
    }

    /** {@inheritDoc}  */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // 渡されたユーザIDをフィールドに保持
        val arguments = arguments!!
        // Integer.MIN_VALUE is the default for a missing user_id argument and is turned into null
        // below.
        userId = arguments.getInt("user_id", Integer.MIN_VALUE)
        if (userId != null && userId == Integer.MIN_VALUE) {
            userId = null
        }

        // Listeners are attached before any request is made further down. Only the post-list
        // helper also gets an ActivityLoaderHelper callback.
        actionListLoader.setListener(actionListCallback)
        actionListLoader.setCallback(ActivityLoaderHelper(activity!!, "MyPageTopFragment"))
        userHistoryLoader.setListener(userTopCallback)

        val view: View
        val headerView: LinearLayout

        view = inflater.inflate(R.layout.fragment_list, container, false)
        unbinder = ButterKnife.bind(this, view)
        mListView.setOnItemClickListener(itemClickListener)

        // The header is inflated without a parent and added as a non-selectable list header, so it
        // scrolls with the list and its row is not delivered to itemClickListener.
        headerView = inflater.inflate(R.layout.listheader_mypage, null) as LinearLayout
        userIconImageView = headerView.findViewById<ImageView>(R.id.userIconCircularImageView)
        userNameTextView = headerView.findViewById<TextView>(R.id.userNameTextView)
        userProfileTextView = headerView.findViewById<TextView>(R.id.userProfileTextView)
        nextDateLayout = headerView.findViewById<LinearLayout>(R.id.nextDateLinearLayout)
        prevDateLayout = headerView.findViewById<LinearLayout>(R.id.prevDateLinearLayout)
        currentDateTextView = headerView.findViewById<TextView>(R.id.currentDateTextView)
        checkInCountTextView = headerView.findViewById<TextView>(R.id.userCheckInCountTextView)
        seichiNowCountTextView = headerView.findViewById<TextView>(R.id.userSeichiNowCountTextView)
        diaryCountTextView = headerView.findViewById<TextView>(R.id.userDiaryCountTextView)
        mListView.addHeaderView(headerView, null, false)

        emptyView = headerView.findViewById(R.id.userTopEmptyLinearLayout)
        // On first creation actions is null, so the empty view shows until the first reply. After
        // view recreation, a kept non-empty list hides it and refills the new adapter below.
        val hasActions = actions != null && actions!!.size != 0
        emptyView?.visibility = if (hasActions) View.GONE else View.VISIBLE

        headerView.findViewById<View>(R.id.userCheckInCountLinearLayout).setOnClickListener(categoryClickListener)
        headerView.findViewById<View>(R.id.userSeichiNowCountLinearLayout).setOnClickListener(categoryClickListener)
        headerView.findViewById<View>(R.id.userDiaryCountLinearLayout).setOnClickListener(categoryClickListener)

        adapter = MyPageTopAdapter(activity!!, R.layout.listitem_mypage)
        if (actions != null) {
            adapter!!.addAll(actions!!)
        }
        mListView.setAdapter(adapter)

        // This has to run after the header lookups above, since it dereferences both date layouts.
        setDateNavListener(dateNavClickListener)

        // Both requests start on every view creation, and the post list asks for the day nearest
        // to now.
        val cal = Calendar.getInstance()
        requestUserHistory(userId)
        requestActions(cal, userId)

        return view
    }

    /*
      * Fragmentのイベントメソッド 以下はデフォルトは順序はそのまま
      */

    /** {@inheritDoc}  */
    override fun onDestroy() {
        // Pending requests of both helpers are cancelled before the fragment is destroyed.
        actionListLoader.cancelAll()
        userHistoryLoader.cancelAll()
        super.onDestroy()
    }

    /** {@inheritDoc}  */
    override fun onDestroyView() {
        // Releases the ButterKnife binding of mListView made in onCreateView; unbinder is only set
        // there.
        unbinder!!.unbind()
        super.onDestroyView()
    }

    companion object
}
