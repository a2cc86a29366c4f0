/*
 * Lists the user's tickets in a sticky-header grid, fetching them 30 at a time from the "myitem"
 * endpoint. The view setup and each bottom-of-grid notice call invalidate, which asks for the next
 * page at the current offset. The hasMore flag lets only one request run at a time. onSuccess
 * merges the new rows into items, regroups them by tag and refills the adapter. onError reopens
 * the flag, and tapping a ticket within its schedule opens its page in a web view.
 */
package jp.quameto.anitrip.fragment.userpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.android.volley.Request
import app.alert.ActivityDialogBuilder
import factory.LoaderFactory
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.WebViewActivity
import jp.quameto.anitrip.adapter.MyTicketStickyGridAdapter
import jp.quameto.anitrip.fragment.BaseFragment
import jp.quameto.anitrip.widget.BottomNotifyStickyGridHeadersGridView
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Badge
import org.json.JSONObject
import app.ui.Invalidatable
import app.user.AnalyticsEvents
import app.util.LanguageGroup
import app.util3.EventValidator
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 持っているチケットの一覧（30件ずつ読み込み）
 */
class MyTicketsFragment : BaseFragment(), Invalidatable, LoaderHelper.LoaderCallback {
    private var pageHelper: ActivityDialogBuilder? = null
    /**
     * The loader outlives the view, so rows keep arriving across view recreation until onDestroy
     * cancels it.
     */
    private val loader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

    private var adapter: MyTicketStickyGridAdapter? = null

    @BindView(R.id.gridView)
    @JvmField
    var mGridView: BottomNotifyStickyGridHeadersGridView? = null

    private var unbinder: Unbinder? = null

    /**
     * Count of rows received so far, used as the offset of the next request.
     */
    private var offset = 0
    /**
     * Doubles as the in-flight lock: invalidate clears it, and only onSuccess or onError set it
     * back.
     */
    private val hasMore = AtomicBoolean(true)
    /**
     * All loaded rows in display order, kept across view recreation so a new adapter can be
     * refilled.
     */
    private var items = ArrayList<Badge>()

    /**
     * As on the my-items top: a ticket within its schedule opens its page in the web view.
     */
    private val onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        if (adapter!!.count <= position) {
            return@OnItemClickListener
        }

        val badge = adapter!!.getItem(position) as Badge
        // Current time in seconds, the unit the schedule check is given.
        val currentTime = System.currentTimeMillis() / 1000
        if (!EventValidator.isWithinSchedule(badge, currentTime)) {
            return@OnItemClickListener
        }
        val itemId = badge.id
        val itemUri = badge.itemUri
        if (itemId != null && itemUri != null) {
            val source = AnalyticsEvents.EventSource.MyItems
            AnalyticsEvents.eventPageStart(itemId, source, false).send()
            WebViewActivity.open(requireActivity(), itemUri, source)
        }
    }

    private fun requestPage(offset: Int) {
        // The limit of 30 must match the page size that onSuccess tests with % 30.
        val params = "type=6&offset=$offset&limit=30&lng_type=${LanguageGroup.getLocaleGroup().toInt()}"
        loader.get("myitem", params)
    }

    override fun onError(
        callingWorker: NetworkLoader<*>,
        request: Request<JSONObject>?,
        error: Exception
    ) {
        pageHelper!!.show()
        // Reopens paging so the next scroll to the bottom retries the same offset.
        hasMore.set(true)
    }

    override fun onSuccess(
        callingWorker: NetworkLoader<*>,
        request: Request<JSONObject>?,
        result: JSONObject
    ) {
        val data = Badge.listFromJson(result.optJSONArray("data"))
        if (data.isEmpty()) {
            return
        }

        // Appends the new rows to the old ones before regrouping, so the whole list is re-sorted
        // each time and earlier pages can move.
        items.addAll(data)

        // Tickets of one title stay together under their header.
        val grouped = items.groupBy { it.tagId ?: 0 }
        items = ArrayList(grouped.flatMap { (_, itemsList) -> itemsList })

        // Clears and refills the adapter from the full regrouped list instead of only appending
        // the new rows.
        adapter!!.clear()
        adapter!!.addAll(items)

        // A full page of 30 may mean more rows remain.
        hasMore.set(data.size % 30 == 0)
        offset += data.size
    }

    override fun invalidate() {
        // Only one page request runs at a time.
        if (!hasMore.getAndSet(false)) {
            return
        }
        requestPage(offset)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_my_ticket_list, container, false)

        unbinder = ButterKnife.bind(this, view)

        pageHelper = ActivityDialogBuilder(activity, this)
        // A weak reference, so the loader does not keep the fragment alive.
        loader.setWeakListener(WeakReference(this))
        loader.setCallback(ActivityLoaderHelper(activity!!, TAG))

        adapter = MyTicketStickyGridAdapter(activity!!, 0)
        // Restores the rows already loaded when the view is rebuilt.
        adapter!!.addAll(items)

        mGridView!!.setAdapter(adapter)
        mGridView!!.setOnItemClickListener(onItemClickListener)
        mGridView!!.setBottomNotifyListener {
            invalidate()
        }

        // Runs on each view creation but requests a page only while hasMore is set.
        invalidate()
        return view
    }

    override fun onDestroy() {
        loader.cancelAll()
        super.onDestroy()
    }

    override fun onDestroyView() {
        unbinder!!.unbind()
        super.onDestroyView()
    }

    companion object {
        private val TAG: String = MyTicketsFragment::class.java.simpleName
    }
}
