/*
 * Shows one diary, a group of recorded actions, fetched from the server. onCreateView wires the
 * loader callback, the list adapter and row clicks, then calls invalidate, which requests
 * "diary/<actionId>" with the language type. On success the first parsed DiaryGroup fills the
 * header, title, duration, distance, map and list of leaves, and a one-time coach mark may follow.
 * An empty response or a failed request is reported to the listener as a deletion. Tapping a row
 * opens the viewer activity for that action.
 */
package jp.quameto.anitrip.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import adapter.ViewerDiaryDetailAdapter
import factory.LoaderFactory
import app.image.loadImageWithPlaceholders
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.user.AnalyticsEvents
import app.util.DateUtils
import app.util.LanguageGroup
import app.util3.ViewUtils
import butterknife.BindView
import com.android.volley.Request
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.SeichiNowViewerActivity
import app.model.Diary
import app.model.DiaryGroup
import jp.quameto.anitrip.fragment.userpage.MyActionListFragment
import jp.quameto.anitrip.widget.ExpandableHeightListView
import org.json.JSONArray
import org.json.JSONObject
import uk.co.deanwild.materialshowcaseview.IShowcaseListener
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import java.math.BigDecimal

class DiaryViewerFragment : ViewerBaseFragment() {
    /**
     * Serves both as the endpoint and as the prefix of the request resource.
     */
    private val screenName: String = "diary"

    @JvmField @BindView(R.id.headerImageView) var mHeaderImage: ImageView? = null

    @JvmField @BindView(R.id.overrideTextView) var mOverrideText: TextView? = null
    @JvmField @BindView(R.id.durationTextView) var mDurationText: TextView? = null
    @JvmField @BindView(R.id.distanceTextView) var mDistanceText: TextView? = null

    @JvmField @BindView(R.id.mapImageView) var mMapImage: ImageView? = null

    @JvmField @BindView(R.id.listView) var mListView: ExpandableHeightListView? = null
    @JvmField @BindView(R.id.userIconImageView) var mUserIconImageView: ImageView? = null

    override val layoutId: Int
        get() = R.layout.fragment_diary_viewer

    override val endpoint: String
        get() = screenName

    /**
     * Created with the fragment, but its listener and callback are set only in onCreateView, so
     * requests must not start before that.
     */
    private val loaderHelper: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private var listAdapter: ViewerDiaryDetailAdapter? = null

    private val loaderListener: LoaderHelper.LoaderCallback =
        object : LoaderHelper.LoaderCallback {
            override fun onSuccess(
                helper: NetworkLoader<*>,
                request: Request<JSONObject>?,
                response: JSONObject
            ) {

                // A detached fragment has no context to bind views or show the coach mark, so the
                // response is dropped.
                if (activity == null) {
                    return
                }

                val dataArray: JSONArray? = response.optJSONArray("data")
                // A missing or empty data array is handled like an error: the listener is told the
                // diary was deleted.
                if (dataArray == null || dataArray.length() == 0) {
                    listener?.onDeleted()
                    return
                }

                val dates: List<DiaryGroup> = DiaryGroup.parseGroupList(dataArray)
                // Only the first parsed group is shown; any further groups are ignored.
                val group = dates[0]

                listener?.onActionError(group.title)

                //update views
                bindDiary(group)

                // show coach mark if first launched.
                showCoachMark()
            }

            override fun onError(
                helper: NetworkLoader<*>,
                request: Request<JSONObject>?,
                error: Exception
            ) {
                listener?.onDeleted()
            }
        }

    /**
     * 日記の詳細を取得する
     *
     * @param actionId アクションID
     */
    private fun requestDiary(actionId: Int) {
        // For example, actionId 42 gives the resource "diary/42".
        val resource = "$screenName/$actionId"

        // The locale group is sent as an integer lng_type query parameter.
        val langType = LanguageGroup.getLocaleGroup().toInt()
        loaderHelper.get(resource, "lng_type=$langType")
    }

    private fun bindDiary(group: DiaryGroup) {
        val activity = this.activity ?: return

        // サムネイル
        mHeaderImage?.loadImageWithPlaceholders(
            activity, group.thumbnailUri,
            R.drawable.loading_action_thumbnail_large, R.drawable.noimage_action_thumbnail_large
        )

        // 日記のタイトル
        ViewUtils.setTextAndVisibility(mOverrideText, group.title, true)

        // 聖地巡礼の所要時間
        mDurationText!!.text = DateUtils.formatDurationBetween(activity, group)

        // 距離
        val distance = group.distance
        // Without a distance the text view keeps whatever it showed before. Otherwise the value is
        // divided by 1000 and rounded half up to two places, so 1500 becomes "1.50".
        if (distance != null) {
            val km = distance.toDouble() / 1000
            mDistanceText!!.text = BigDecimal(km).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        }

        // Delegates the remaining fields of the group to the base class.
        bindAction(group)

        // 聖地巡礼の行程地図
        mMapImage?.loadImageWithPlaceholders(
            activity,
            group.mapUri,
            R.drawable.loading_action_map_banner,
            R.drawable.nogps_action_map_banner
        )

        val leaves = group.leaves
        // Clearing first keeps a reload through invalidate from duplicating rows; null leaves
        // leave the list empty.
        listAdapter!!.clear()
        if (leaves != null) {
            listAdapter!!.addAll(leaves)
        }
    }

    private fun showCoachMark() {
        // True once the coach mark has been displayed.
        val isFirst: Boolean = ButaimeguriApplication.getFirstFlag("first_flag_seichinow_viewer")
        // The flag is saved only by ShowcaseDismissListener.onShowcaseDisplayed, so once it is set
        // the coach mark is not shown again.
        if (isFirst) {
            return
        }

        // Points at the user icon and closes on any touch.
        MaterialShowcaseView.Builder(activity)
            .renderOverNavigationBar()
            .setTarget(mUserIconImageView)
            .setDismissOnTouch(true)
            .setContentText(R.string.coach_mark_user_page_viewer)
            .setMaskColour(resources.getColor(R.color.translucent_black_30))
            .setListener(ShowcaseDismissListener())
            .show()
    }

    /**
     * Both times must parse with the "yyyy/MM/dd HH:mm:ss" pattern; if either fails, the date view
     * is left untouched. The start is shown with its full date, the end with only hours and
     * minutes.
     */
    override fun bindDate(action: Diary) {
        val startDate = DateUtils.parseDate(action.startTime, "yyyy/MM/dd HH:mm:ss")
        val endDate = DateUtils.parseDate(action.endTime, "yyyy/MM/dd HH:mm:ss")
        if (startDate == null || endDate == null) {
            return
        }

        val startTime = DateUtils.formatDate(startDate, "yyyy.MM.dd HH:mm")
        val endTime = DateUtils.formatDate(endDate, "HH:mm")
        // An empty formatted value hides the date view instead of showing a partial range.
        if (startTime.isNullOrEmpty() || endTime.isNullOrEmpty()) {
            mDateText?.visibility = View.GONE
            return
        }

        mDateText?.visibility = View.VISIBLE
        val dateString = activity!!.getString(R.string.textview_start_end_date, startTime, endTime)
        ViewUtils.setTextIfNotEmpty(mDateText, dateString)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)

        // Both must be set before invalidate below sends the first request.
        loaderHelper.setListener(loaderListener)
        loaderHelper.setCallback(ActivityLoaderHelper(activity!!, "DiaryViewerFragment"))

        listAdapter = ViewerDiaryDetailAdapter(activity!!, R.layout.listitem_diary_detail)
        mListView!!.adapter = listAdapter

        mListView!!.setOnItemClickListener { parent, _, position, _ ->
            // 行動ログ取得
            val action: Diary = parent.getItemAtPosition(position) as Diary
            val intent = Intent()

            val activity = this@DiaryViewerFragment.activity!!
            intent.setClassName(activity.getPackageName(), SeichiNowViewerActivity::class.java.getName())
            // The id is passed as an int extra alongside the whole Diary.
            intent.putExtra("ACTION_ID", action.id.toInt())
            intent.putExtra("key_action", action)
            // Started from the activity, so the result goes to the activity with the request code
            // shared with MyActionListFragment.
            this@DiaryViewerFragment.activity!!.startActivityForResult(intent, MyActionListFragment.REQUEST_CODE_VIEW_SEICHINOW)

            // Logs the tap with the diary as the event source.
            AnalyticsEvents.tapSeichinow(AnalyticsEvents.EventSource.Diary, false, false, false).send()
        }

        invalidate()
        return view
    }

    override fun onDestroyView() {
        // Pending requests are cancelled before the base class tears down the view.
        loaderHelper.cancelAll()
        super.onDestroyView()
    }

    /**
     * Reloads the whole diary; bindDiary replaces the list contents on each response.
     */
    override fun invalidate() {
        requestDiary(actionId)
    }

    /**
     * Records the coach mark as seen so showCoachMark skips it on later loads.
     */
    class ShowcaseDismissListener internal constructor(): IShowcaseListener {
        override fun onShowcaseDismissed(materialShowcaseView: MaterialShowcaseView) {
        }

        override fun onShowcaseDisplayed(materialShowcaseView: MaterialShowcaseView) {
            // Saved on display, not on dismissal, so a mark that was shown but never dismissed
            // still counts as seen.
            ButaimeguriApplication.saveFirstFlag("first_flag_seichinow_viewer", true)
        }
    }

    companion object
}
