/*
 * A list screen of titles that fills itself from two requests to the "title" endpoint, issued by
 * invalidate. The plain response is parsed, sorted by the current SortMode and handed to the
 * adapter. The isresource=1 response is saved as tags in a Realm-backed DownloadStore, and its
 * icons are fetched through a FileDownloader. A FutureWaitTask waits on those downloads behind a
 * progress dialog. onViewCreated must run first, because it creates the store, factory, listeners
 * and adapter that the other methods use with `!!` or lateinit. onPause tears down the dialog,
 * task and downloader, and onDestroy cancels requests and closes the store.
 */
package app.permission

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.alert.AlertDialog2
import app.download.DownloadStore
import app.download.DownloadStoreFactory
import app.download.FileDownloader
import app.download.LoadResult
import app.download.RealmStoreFactory
import app.dialog2.ProgressDialogFragment
import factory.LoaderFactory
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Place
import app.titlelist.StickyHeaderDecoration
import app.titlelist.TitleListAdapter
import app.ui.CheckInFragment
import app.ui.Invalidatable
import app.user.AnalyticsEvents
import app.util.LanguageGroup
import app.util.Logger
import app.util.SortMode
import app.util3.FutureWaitTask
import app.util3.ItemRegistryHelper

import com.android.volley.Request

import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.TitleTopActivity
import jp.quameto.anitrip.backend.DatabaseException
import jp.quameto.anitrip.fragment.BaseFragment

import java.util.Collections
import java.util.concurrent.Future

import org.json.JSONException
import org.json.JSONObject

/**
 * タイトル一覧画面.
 */
class TitleListFragment : BaseFragment(), Invalidatable, CheckInFragment {

    /** タイトルのリスト. */
    private var titles: List<Place>? = null

    /** 待ち合わせダイアログ. */
    private var waitDialog: ProgressDialogFragment? = null

    /** アイコンロード. */
    private var iconLoadTask: FutureWaitTask? = null

    /** ダウンロード情報の保存先. */
    private var database: DownloadStore? = null

    /** ファイル保存のタスク. */
    private var iconDownloader: FileDownloader<LoadResult>? = null

    /** 画像ダウンロードの実装. */
    private var iconDownloaderFactory: DownloadStoreFactory? = null

    /** タイトル一覧表示. */
    private lateinit var adapter: TitleListAdapter

    /** ソートモード. */
    private var sortMode: SortMode = SortMode.Favorite

    /**
     * 実行中のダイアログ、タスク、ダウンロードをキャンセルする.
     */
    private fun cancelPendingTasks() {
        //ダイアログを閉じる
        dismissWaitDialog()
        //タスクのキャンセル
        iconLoadTask?.cancel(true)
        //アイコンのDownloaderを停止する
        iconDownloader?.let {
            // The downloader reference is cleared in finally, so the next prepareIconDownloads
            // builds a fresh FileDownloader even if shutdown is interrupted.
            try {
                it.shutdown(0)
            } catch (e: InterruptedException) {
                // An interrupt while stopping the downloader is only logged; the fragment carries
                // on pausing.
                Logger.error("TitleListFragment", e.message, e.cause)
            } finally {
                this.iconDownloader = null
            }
        }
    }

    /**
     * Cancels, with interruption, each future that is neither done nor cancelled. Both the error
     * and cancel paths of the wait task use it so that outstanding icon downloads stop.
     */
    private fun cancelFutures(futures: List<Future<LoadResult>>) {
        // 完了していないものをキャンセルする
        futures.forEach {
            if (!it.isDone && !it.isCancelled) {
                //完了・キャンセル済みでないものだけキャンセルする
                it.cancel(true)
            }
        }
    }

    /**
     * 取得したIconを取得しに行く.
     */
    private fun startIconDownloads(futures: List<Future<LoadResult>>) {
        // A dialog is shown only when none is open, there is something to wait for, and the state
        // is not saved. Showing a fragment after onSaveInstanceState would fail. With an empty
        // futures list, no dialog appears but the wait task still runs.
        if (waitDialog == null && futures.isNotEmpty() && !requireActivity().supportFragmentManager.isStateSaved) {
            val dialog = ProgressDialogFragment.newInstance(requireActivity().getString(R.string.textview_common_process_communication))
            waitDialog = dialog
            // The user cannot dismiss it; only dismissWaitDialog closes it, through one of the
            // task callbacks or cancelPendingTasks.
            dialog.isCancelable = false
            waitDialog!!.show(requireActivity().supportFragmentManager, "DownloadWaitProcessDialog")
        }

        // On success the task just closes the dialog. On error it also cancels the remaining
        // downloads and shows the save error. On cancellation it closes the dialog and cancels the
        // remaining downloads without a message.
        iconLoadTask = FutureWaitTask(futures, object : FutureWaitTask.FutureWaitCallback {
            override fun onStart(futures: List<Future<LoadResult>>) {
            }

            override fun onSuccess(futures: List<Future<LoadResult>>) {
                dismissWaitDialog()
            }

            override fun onError(e: Exception, futures: List<Future<LoadResult>>) {
                dismissWaitDialog()
                cancelFutures(futures)
                showErrorMessage(R.string.dialog_network_error_title, R.string.alert_save_error_message)
            }

            override fun onCancelled(futures: List<Future<LoadResult>>) {
                dismissWaitDialog()
                cancelFutures(futures)
            }
        })
        iconLoadTask?.execute()
    }

    /**
     * 待ち合わせダイアログの非表示.
     */
    private fun dismissWaitDialog() {
        // dismissAllowingStateLoss lets this run from onPause or after state is saved. Clearing
        // the field lets the next startIconDownloads show a new dialog.
        waitDialog?.dismissAllowingStateLoss()
        waitDialog = null
    }

    /** タイトル取得用のローダー. */
    private val titleLoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

    /** リソース付きタイトル取得用のローダー. */
    private val searchLoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

    /**
     * タイトルリストを表示する.
     */
    private fun showTitles(titles: List<Place>?, sortMode: SortMode) {
        // Example: SortMode.Favorite, the initial mode, supplies its own comparator, and the whole
        // list is ordered by it before display.
        val titleComparator = sortMode.comparator
        // While no title response has been parsed, there is nothing to show, so sort changes do
        // nothing.
        titles ?: return
        // The sort happens in place, so the list held in the titles field is itself reordered on
        // every refresh.
        Collections.sort(titles, titleComparator)
        adapter.setTitles(titles, sortMode)
    }

    /**
     * タイトルリクエストが終了した時の処理.
     */
    private val titleResponseListener = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            // The response can arrive after the fragment has left its activity; in that case it is
            // dropped.
            @Suppress("DEPRECATION")
            activity ?: return
            parseTitles(response)
        }

        // A failed title request leaves whatever list is already shown.
        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
        }
    }

    /**
     * 検索リクエストが終了した時の処理.
     */
    private val searchResponseListener = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            @Suppress("DEPRECATION")
            activity ?: return
            parseSearchResults(response)
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
        }
    }

    /**
     * タイトルリストをパースする.
     */
    private fun parseTitles(response: JSONObject?) {
        // A null response, a missing "data" array or an empty array all return early, so the
        // previously shown titles stay as they are.
        response ?: return
        val jsonArray = response.optJSONArray("data") ?: return
        if (jsonArray.length() == 0) return
        try {
            // If parsing throws, titles is not reassigned and the screen keeps its old content.
            titles = Place.parseList(jsonArray)
            refreshTitles()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * リストの設定をする.
     */
    private fun setupRecyclerView() {
        // The adapter and the divider drawable need a context; without one, the list is not set
        // up.
        val context = context ?: return

        adapter = TitleListAdapter(context)
        // A sort change from the adapter re-sorts the titles already held, with no new request.
        adapter.onSortModeChanged = { sortMode ->
            this.sortMode = sortMode
            refreshTitles()
        }

        // A tapped title opens its top screen and sends an analytics event tagged with the title's
        // tagId.
        adapter.onTitleClicked = { title ->
            val intent = TitleTopActivity.createIntent(activity, title)
            AnalyticsEvents.tapTitleTop(AnalyticsEvents.EventSource.TitleList, title.tagId).send()
            startActivity(intent)
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // A new LinearLayoutManager is vertical by default, so the divider is drawn between rows.
        val dividerItemDecoration = DividerItemDecoration(context, LinearLayoutManager(context).orientation)
        // If the divider drawable is not found, the decoration keeps its default divider.
        ContextCompat.getDrawable(context, R.drawable.divider)?.let { dividerItemDecoration.setDrawable(it) }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(dividerItemDecoration)
        // The sticky headers read their grouping from the same adapter, so they follow the
        // adapter's current order.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(StickyHeaderDecoration(adapter))
    }

    /**
     * エラー用のメッセージ表示.
     *
     * @param titleResId    タイトル
     * @param messageResId  メッセージ
     */
    private fun showErrorMessage(@StringRes titleResId: Int, @StringRes messageResId: Int) {
        // The only button is the close button, which runs ignoreClick and does nothing else.
        AlertDialog2.AlertDialogBuilder(requireActivity()).setTitle(titleResId).setMessage(messageResId)
            .setPositiveButton(R.string.button_common_close,
                { d, i -> ignoreClick(d, i) }).create()
            .show()
    }

    /**
     * リスト項目を更新する.
     */
    private fun refreshTitles() {
        showTitles(titles, sortMode)
    }

    /**
     * アイコンの準備.
     */
    private fun prepareIconDownloads(titles: List<Place>):List<Future<LoadResult>> {
        // The store must have been created in onViewCreated; the tags are saved before their icons
        // are fetched.
        val db = database!!
        //タイトルを保存する
        ItemRegistryHelper.saveTags(db, titles)

        // The downloader is created lazily from the Realm factory and then reused until
        // cancelPendingTasks clears it.
        if (iconDownloader == null) {
            iconDownloader = FileDownloader(requireActivity(), iconDownloaderFactory!!)
        }

        val db2 = database!!
        val downloader = iconDownloader!!

        // Each returned future stands for one icon download and is later waited on by
        // FutureWaitTask.
        return ItemRegistryHelper.fetchTags(db2, downloader)
    }

    /**
     * 検索のレスポンスが来た時の処理.
     * @param response  レスポンス
     */
    private fun parseSearchResults(response: JSONObject?) {
        response ?: return
        val jsonArray = response.optJSONArray("data") ?: return
        if (jsonArray.length() == 0) return
        try {
            // A null parse result ends processing with no download and no dialog.
            val places: List<Place> = Place.parseList(jsonArray) ?: return
            val futures:List<Future<LoadResult>> = prepareIconDownloads(places)
            startIconDownloads(futures)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e1: DatabaseException) {
            Logger.error("TitleListFragment", e1.message, e1.cause)
            showErrorMessage(R.string.dialog_network_error_title, R.string.message_ar_save_error)
        }
    }

    /**
     * エラーメッセージの閉じるボタン押下時は何もしない.
     */
    private fun ignoreClick(dialog: DialogInterface, which: Int) {
    }

    //////////////////////////////////////////////////////////////////
    /////// CheckInFragment 実装  ////////////////
    ////////////////////////////////////////////////////////////////
    override fun scrollToTop() {
        // Scrolls back to the first title when asked to scroll to the top.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
    }

    //////////////////////////////////////////////////////////////////
    /////// Invalidatable 実装  ////////////////
    ////////////////////////////////////////////////////////////////
    override fun invalidate() {
        // Without an activity, no requests are sent.
        activity ?: return

        //タイトルのリクエストを作成する
        val params = "lng_type=" + LanguageGroup.getLocaleGroup().toInt()
        // This request carries only the language group, for example "lng_type=" followed by its
        // number. Its answer goes to titleResponseListener.
        titleLoaderHelper.get("title", params)
        //リソース付きのタイトル情報を取得する
        val params2 = "isresource=1&lng_type=" + LanguageGroup.getLocaleGroup().toInt()
        // The same endpoint is asked again with isresource=1. Its answer goes to
        // searchResponseListener and drives the icon downloads rather than the list.
        searchLoaderHelper.get("title", params2)
    }


    //////////////////////////////////////////////////////////////////
    /////// Fragment Base  ////////////////
    ////////////////////////////////////////////////////////////////
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class's view is not used; the title list layout is inflated and returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_titlelist, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cancelling both helpers stops any further response callbacks before the store is closed.
        titleLoaderHelper.cancelAll()
        searchLoaderHelper.cancelAll()
        // The store stays open across view re-creations and is closed only here or when
        // onViewCreated replaces it.
        database?.close()
        super.onDestroy()
    }

    override fun onPause() {
        // Leaving the screen always stops the dialog, the wait task and the downloader.
        super.onPause()

        //タスクのキャンセル
        cancelPendingTasks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onViewCreated can run again on the same fragment when its view is rebuilt, so any
        // earlier store is closed before a new one replaces it.
        database?.close()
        // The factory is kept because prepareIconDownloads builds the FileDownloader from it.
        iconDownloaderFactory = RealmStoreFactory(ButaimeguriApplication.getRealm())
        database = iconDownloaderFactory!!.create(requireActivity())
        this.titleLoaderHelper.setListener(titleResponseListener)
        // Only the title helper gets an ActivityLoaderHelper callback, tagged with TAG.
        this.titleLoaderHelper.setCallback(ActivityLoaderHelper(requireActivity(), TAG))
        this.searchLoaderHelper.setListener(searchResponseListener)

        // ユーザが要求したページをサーバから受け取りリストに表示.
        setupRecyclerView()
        // The requests start only after the adapter exists, so showTitles can hand results to it.
        invalidate()
    }

    companion object {
        private const val TAG = "TitleListFragment"
    }

}
