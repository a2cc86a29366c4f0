/*
 * Lists a user's actions as Diary items, 50 per page, from the "action" loader endpoint, with page
 * controls in a list header and an identical footer. onCreateView reads the user id and action
 * type from the arguments, registers itself as a weak loader callback, builds the list, header,
 * footer and adapter, then requests offset 0. Page clicks move pageIndex and request offset
 * pageIndex*50. onSuccess records the loaded page and fills the list through setActions and
 * updatePageInfo, while onError puts pageIndex back to the last page that loaded. Tapping an item
 * opens one of two viewer activities; if the viewer returns INVALIDATE_FLAG, the current page is
 * reloaded and dataInvalidated is set.
 */
package jp.quameto.anitrip.fragment.userpage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import adapter.ReleaseDateAdapter

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.android.volley.Request

import app.util.LanguageGroup
import app.util.Logger
import app.util.RangeFormatter

import java.lang.ref.WeakReference

import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.DiaryViewerActivity
import jp.quameto.anitrip.activity.SeichiNowViewerActivity
import jp.quameto.anitrip.fragment.BaseFragment

import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader

import app.model.Diary

import app.user.AnalyticsEvents

import factory.LoaderFactory

import org.json.JSONObject

class MyActionListFragment : BaseFragment(), LoaderHelper.LoaderCallback {
    /**
     * Both are read from the arguments in onCreateView and become 0 when the key is missing.
     */
    private var userId: Int? = null
    private var actionType: Int? = null
    /**
     * pageIndex is the page last requested and loadedPageIndex the page last loaded; for example,
     * on page 2 a next click sets pageIndex to 3, and if that request fails it returns to 2.
     */
    private var pageIndex: Int = 0
    private var loadedPageIndex: Int = 0
    private var unbinder: Unbinder? = null
    private val loaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

    // ListView
    @JvmField @BindView(R.id.listView) var mListView: ListView? = null
    /**
     * The list outlives the view, so onCreateView can refill a fresh adapter from it.
     */
    private var actions: ArrayList<Diary>? = null
    private var adapter: ReleaseDateAdapter? = null
    // ListView Header
    private var headerPrevLayout: LinearLayout? = null
    private var headerNextLayout: LinearLayout? = null
    private var headerPageText: TextView? = null
    // ListView Footer
    private var footerPrevLayout: LinearLayout? = null
    private var footerNextLayout: LinearLayout? = null
    private var footerPageText: TextView? = null

    // Flags
    private var dataInvalidated: Boolean = false

    private val pageClickListener: View.OnClickListener = View.OnClickListener { onPageButtonClick(it) }
    private val itemClickListener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onItemClick(parent, view, position, id) }


    /**
     * Chooses the viewer by testing the bit with value 4 in item.type; ACTION_ID is added only for
     * an id that is non-null and non-zero.
     */
    private fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id:Long){
        val item = parent.getItemAtPosition(position) as Diary
        // For example, type 5 gives 4 and opens DiaryViewerActivity, while type 3 gives 0 and
        // opens SeichiNowViewerActivity.
        val to: Int = item.type and 4
        if(to != 0) {
            val intent = Intent()
            // activity!! throws if the fragment is detached when the click arrives.
            intent.setClassName(activity!!.packageName, DiaryViewerActivity::class.java.name)
            if(item.id != null && item.id != 0){
                intent.putExtra("ACTION_ID", item.id)
            }
            startActivityForResult(intent, REQUEST_CODE_VIEW_DIARY)
            AnalyticsEvents.tapDiary(
                    AnalyticsEvents.EventSource.UserActionList,
                    false,
                    false).send()
        }
        else{
            val intent = Intent()
            intent.setClassName(activity!!.packageName, SeichiNowViewerActivity::class.java.name)
            if(item.id != null && item.id != 0){
                intent.putExtra("ACTION_ID", item.id)
            }
            startActivityForResult(intent, REQUEST_CODE_VIEW_SEICHINOW)
            AnalyticsEvents.tapSeichinow(
                    AnalyticsEvents.EventSource.UserActionList,
                    false,
                    false,
                    false).send()
        }

    }

    /**
     * offset counts items, not pages, and limit 50 matches the page size used in every
     * pageIndex*50 and size==50 check.
     */
    private fun loadActions(offset:Int, userId:Int?){
        val requestUrl = "User_id=${userId}&type=${actionType}&offset=${offset}&limit=50&lng_type=${LanguageGroup.getLocaleGroup().toInt()}"
        loaderHelper.get("action", requestUrl)
    }

    private fun onPageButtonClick(v: View) {
        val id = v.id
        when (id){
            R.id.nextPageLinearLayout ->{
                // 次ページ
                Logger.verbose("MyActionListFragment", "nextPageLinearLayout")
                pageIndex++
            }
            R.id.prevPageLinearLayout ->{
                // 前ページ
                Logger.verbose("MyActionListFragment", "prevPageLinearLayout")
                // Previous stops at 0, so a previous click on the first page reloads page 0.
                pageIndex = Math.max(0, pageIndex -1)
            }
            else -> return
        }
        // pageIndex is changed before the request; an error puts it back to the last page loaded.
        loadActions(pageIndex * 50, userId)
    }
    /**
     * Reuses the existing list, clears the adapter and refills it. A null or empty result still
     * updates the page info, with size 0, and leaves the list empty.
     */
    fun setActions(actions: ArrayList<Diary>?){
        if(this.actions != null) this.actions!!.clear() else this.actions = ArrayList<Diary>()
        adapter?.clear()

        if (actions == null || actions.size == 0){
            updatePageInfo(pageIndex * 50, 0)
        }
        else {
            updatePageInfo(pageIndex * 50, actions.size)
            this.actions!!.addAll(actions)
            // adapter!! requires that onCreateView has run; onSuccess only calls this while
            // mListView is bound.
            this.adapter!!.addAll(this.actions!!)
            if(mListView!!.count > 0 ){
                mListView!!.setSelection(0)
            }
        }
    }
    /**
     * headerPrevLayout and footerPrevLayout hold the nextPageLinearLayout views and are shown only
     * when a full page of 50 arrived. The Next fields hold prevPageLinearLayout and are hidden at
     * offset 0. For example, startIndex 100 with size 12 shows the prevPage view and hides the
     * nextPage view.
     */
    fun updatePageInfo(startIndex:Int, size: Int){
        val text = RangeFormatter.formatRange(startIndex, size, R.string.list_count, resources!!)
        // Header
        headerPrevLayout!!.visibility = if (size == 50) View.VISIBLE else View.INVISIBLE
        headerNextLayout!!.visibility = if (startIndex == 0) View.INVISIBLE else View.VISIBLE
        headerPageText!!.setText(text)
        // Footer
        footerPrevLayout!!.visibility = if (size == 50) View.VISIBLE else View.INVISIBLE
        footerNextLayout!!.visibility = if (startIndex == 0) View.INVISIBLE else View.VISIBLE
        footerPageText!!.setText(text)
    }

    /**
     * The null checks let this be called before the header and footer exist.
     */
    fun setPageButtonListener(listener: View.OnClickListener)
    {
        if(headerPrevLayout != null) headerPrevLayout!!.setOnClickListener(listener)
        if(headerNextLayout != null) headerNextLayout!!.setOnClickListener(listener)
        if(footerPrevLayout != null) footerPrevLayout!!.setOnClickListener(listener)
        if(footerNextLayout != null) footerNextLayout!!.setOnClickListener(listener)
    }

    override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
        // A response that arrives after the view is unbound is dropped, and pageIndex is left as
        // it is.
        if (mListView == null) return
        loadedPageIndex = pageIndex
        val array = response.optJSONArray("data")
        val list = Diary.parseList(array)
        setActions(list)
    }

    override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
        // Undoes the page change made in onPageButtonClick, so the next request starts from the
        // page that is shown.
        pageIndex = loadedPageIndex
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data == null) {
            return
        }
        // Masking keeps only the low 16 bits; both request codes are below 0x10000, so they
        // compare unchanged.
        when (requestCode and 0xffff) {
            REQUEST_CODE_VIEW_SEICHINOW, REQUEST_CODE_VIEW_DIARY -> if (data.getBooleanExtra("INVALIDATE_FLAG", false)) {
                // Reloads the same offset so the shown page reflects the viewer's changes.
                loadActions(pageIndex * 50, userId)
                dataInvalidated = true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // A missing id is only logged, and loading goes on with 0.
        userId = arguments!!.getInt(PARAM_KEY_USER_ID, 0)
        if(userId == 0){
            Logger.error("MyActionListFragment", "User Id is null")
        }
        actionType = arguments!!.getInt(PARAM_KEY_ACTION_TYPE, 0)
        if(actionType == 0){
            Logger.error("MyActionListFragment", "Action Type is null")
        }

        // Loader
        loaderHelper.setWeakListener( WeakReference<LoaderHelper.LoaderCallback>(this) )
        loaderHelper.setCallback( ActivityLoaderHelper(activity!!, "MyActionListFragment") )

        val view = inflater.inflate(R.layout.fragment_list, container, false)
        unbinder = ButterKnife.bind(this, view)

        // Listview
        mListView!!.onItemClickListener = itemClickListener

        // Header
        val header1Layout = inflater.inflate(R.layout.listheader_usertop_list, null) as LinearLayout
        // The view with id nextPageLinearLayout is stored in headerPrevLayout and
        // prevPageLinearLayout in headerNextLayout; updatePageInfo sets their visibility by these
        // field names.
        headerPrevLayout = header1Layout.findViewById(R.id.nextPageLinearLayout)
        headerNextLayout = header1Layout.findViewById(R.id.prevPageLinearLayout)
        headerPageText = header1Layout.findViewById(R.id.currentPageTextView)
        // Headers and footers are added before setAdapter, which older platform versions require.
        // They are marked not selectable, so they do not act as list items.
        mListView!!.addHeaderView(header1Layout, null, false)
        // Footer
        val footer1Layout = inflater.inflate(R.layout.listheader_usertop_list, null) as LinearLayout
        footerPrevLayout = footer1Layout.findViewById(R.id.nextPageLinearLayout)
        footerNextLayout = footer1Layout.findViewById(R.id.prevPageLinearLayout)
        footerPageText = footer1Layout.findViewById(R.id.currentPageTextView)
        mListView!!.addFooterView(footer1Layout, null, false)

        // Refills the new adapter from actions kept from an earlier view, so rows show before the
        // new request finishes.
        adapter = ReleaseDateAdapter(activity, R.layout.listitem_mypage)
        actions?.let { adapter!!.addAll(it)}
        mListView!!.adapter = adapter

        setPageButtonListener(pageClickListener)
        // Every view creation requests the first page at offset 0.
        loadActions(0, userId)
        return view
    }

    override fun onDestroyView() {
        unbinder!!.unbind()
        super.onDestroyView()
    }

    /**
     * Lets the owner know that a viewer reported a change during this fragment's life.
     */
    fun isDataInvalidated(): Boolean {
        return dataInvalidated
    }

    companion object {
        const val PARAM_KEY_USER_ID = "user_id"
        const val PARAM_KEY_ACTION_TYPE = "action_type"
        /**
         * Both codes stay below 0x10000 so they survive the mask in onActivityResult.
         */
        const val REQUEST_CODE_VIEW_SEICHINOW = 0xA123
        const val REQUEST_CODE_VIEW_DIARY = 0xA124

    }
}
