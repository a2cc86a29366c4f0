/*
 * Shows the current user's recently used badge items in a sticky-header grid, fetched from the
 * "lastuseditem" endpoint 30 at a time. onCreateView wires the grid, loader and dialog, then calls
 * invalidate, which the grid also calls when scrolled to the bottom. The hasMore flag is cleared
 * before each request so only one fetch runs at once; onSuccess or onError sets it again. Each
 * page is appended to items, regrouped by tagId and pushed whole into the adapter. Tapping a badge
 * that is within its schedule opens the camera activity with that badge.
 */
package jp.quameto.anitrip.fragment.userpage

import android.content.Intent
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
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.SeichiNowCameraActivity
import jp.quameto.anitrip.adapter.MyArStickyGridAdapter
import jp.quameto.anitrip.fragment.BaseFragment
import jp.quameto.anitrip.widget.BottomNotifyStickyGridHeadersGridView
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Badge
import org.json.JSONObject
import app.ui.Invalidatable
import app.util.LanguageGroup
import app.util.ToastUtils
import app.util3.EventValidator
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 最近使ったARアイテムの一覧（30件ずつ読み込み）
 */
class MyArsFragment : BaseFragment(), Invalidatable, LoaderHelper.LoaderCallback {
    private var pageHelper: ActivityDialogBuilder? = null
    private val loader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

    private var adapter: MyArStickyGridAdapter? = null

    @BindView(R.id.gridView)
    @JvmField
    var mGridView: BottomNotifyStickyGridHeadersGridView? = null

    private var unbinder: Unbinder? = null

    /**
     * Count of items already received, sent as the next request's offset.
     */
    private var offset = 0
    private val hasMore = AtomicBoolean(true)
    private var items = ArrayList<Badge>()

    private val onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        if (adapter!!.count <= position) {
            return@OnItemClickListener
        }

        val badge = adapter!!.getItem(position) as Badge
        // Current time in seconds, the unit passed to the schedule check; badges outside their
        // schedule do nothing on tap.
        val currentTime = System.currentTimeMillis() / 1000
        if (!EventValidator.isWithinSchedule(badge, currentTime)) {
            return@OnItemClickListener
        }

        val intent = Intent()
        intent.setClassName(activity!!.packageName, SeichiNowCameraActivity::class.java.name)
        val arrayList = ArrayList<Badge?>()
        arrayList.add(badge)
        // The camera activity receives a one-element list under this key.
        intent.putExtra("key_my_ar_items", arrayList)
        activity!!.startActivity(intent)
    }

    private fun requestPage(offset: Int) {
        val params = "type=3&offset=$offset&limit=30&lng_type=${LanguageGroup.getLocaleGroup().toInt()}" +
                "&orders[key]=last_used_at" +
                "&orders[sort]=DESC" +
                "&User_id=${ButaimeguriApplication.getCurrentUser()?.id}"
        loader.get("lastuseditem", params)
    }

    override fun onError(
        callingWorker: NetworkLoader<*>,
        request: Request<JSONObject>?,
        error: Exception
    ) {
        pageHelper!!.show()
        // Sets the flag again so the next bottom-reach or invalidate retries the same offset.
        hasMore.set(true)
    }

    override fun onSuccess(
        callingWorker: NetworkLoader<*>,
        request: Request<JSONObject>?,
        result: JSONObject
    ) {
        val dataArray = result.optJSONArray("data")
        val data = Badge.listFromJson(dataArray)

        // On an empty page hasMore stays false, so paging stops here.
        if (data == null || data.isEmpty()) {
            ToastUtils.showShortToast(activity!!, getString(R.string.toast_common_list_error))
            return
        }

        items.addAll(data)

        // Badge.tagId別にRowを並び替えるネスト取るわ
        val grouped = items.groupBy { it.tagId ?: 0 }
        val sortedItems = grouped.flatMap { (_, itemsList) -> itemsList }

        items = ArrayList(sortedItems)

        adapter!!.clear()
        adapter!!.addAll(items)

        // A full page of 30 (30 % 30 == 0) allows another fetch; 12 items ends paging.
        hasMore.set(data.size % 30 == 0)

        offset += data.size
    }

    override fun invalidate() {
        // getAndSet clears the flag atomically, so repeated bottom notifications during a request
        // return here.
        if (!hasMore.getAndSet(false)) {
            return
        }
        requestPage(offset)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_my_ar_list, container, false)

        unbinder = ButterKnife.bind(this, view)

        pageHelper = ActivityDialogBuilder(activity, this)
        loader.setWeakListener(WeakReference(this))
        loader.setCallback(ActivityLoaderHelper(activity!!, TAG))

        adapter = MyArStickyGridAdapter(activity!!, 0)
        // Items survive view recreation and refill the new adapter.
        adapter!!.addAll(items)

        mGridView!!.setAdapter(adapter)
        mGridView!!.setOnItemClickListener(onItemClickListener)
        mGridView!!.setBottomNotifyListener {
            invalidate()
        }

        invalidate()
        return view
    }

    override fun onDestroy() {
        // Pending requests are cancelled so no callback arrives after destruction.
        loader.cancelAll()
        super.onDestroy()
    }

    override fun onDestroyView() {
        unbinder!!.unbind()
        super.onDestroyView()
    }

    companion object {
        private val TAG: String = MyArsFragment::class.java.simpleName
    }
}
