/*
 * Lists check-in spots near the device's current position, each matched to a title, and routes
 * taps on a row to the map, the title page or a post viewer. onCreateView gives each of the two
 * loaders its own callback and calls invalidate, which clears earlier results and requests the
 * title list. The spot request waits for a location fix. Fixes come from LocationViewModel
 * LiveData observed in onViewCreated; the first fix stores the location, requests spots and stops
 * both the updates and the foreground service. populateAdapter runs from both loader callbacks but
 * fills the list only once location, titles and spots are all present, so the order in which they
 * arrive does not matter.
 */
package jp.quameto.anitrip.fragment

import app.user.AnalyticsEvents
import app.user.AnalyticsEvents.EventSource
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import app.util3.CheckinUtils
import com.android.volley.Request
import app.model.Diary
import app.model.Place
import app.model.Spot
import factory.LoaderFactory
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.MeguriActivity
import jp.quameto.anitrip.activity.SeichiNowViewerActivity
import jp.quameto.anitrip.activity.TitleTopActivity
import jp.quameto.anitrip.adapter.SearchNearSpotListAdapter
import jp.quameto.anitrip.service.LocationForegroundService
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import marker.SpotListItem
import org.json.JSONObject
import app.permission.onRequestPermissionsResult
import app.permission.requestLocationPermission
import app.ui.CheckInFragment
import app.ui.Invalidatable
import app.util.LanguageGroup
import app.util.LocationSettings
import app.util.Logger
import app.util.ToastUtils
import app.player2.LocationViewModel
import app.player2.LocationViewModelFactory

class SearchNearSpotListFragment : BaseFragment(), Invalidatable, CheckInFragment {
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private lateinit var unbinder: Unbinder
    private lateinit var adapter: SearchNearSpotListAdapter
    /**
     * Replaced by the filtered check-in targets on a successful spot load and emptied by
     * clearState; populateAdapter needs it to be non-empty.
     */
    private var spots: ArrayList<Spot>? = ArrayList()
    private var nearSpots = ArrayList<SpotListItem>()
    private var titles: ArrayList<Place>? = ArrayList()
    private var location: Location? = null

    /**
     * Created on first access and scoped to this fragment; it needs requireContext, so it must not
     * be touched before the fragment is attached.
     */
    private val viewModel: LocationViewModel by lazy {
        ViewModelProvider(
            this,
            LocationViewModelFactory(requireContext())
        )[LocationViewModel::class.java]
    }

    @BindView(R.id.listView)
    lateinit var mListView: ListView

    @BindView(R.id.retryButton)
    lateinit var mRetryButton: Button

    @BindView(R.id.loadErrorTextView)
    lateinit var mLoadErrorTextView: TextView

    /**
     * Called after the location fix. A null or empty result is shown as "no near spot" with a
     * retry button.
     */
    private val spotLoadListener: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            // Activity不在の場合、何もしない
            if (activity == null) {
                return
            }
            val data = response.getJSONObject("data")
            val array = data.optJSONArray("spots")
            val spots = Spot.parseList(array)
            // A missing list and an empty filtered list both end in the no-near-spot message
            // instead of an empty list view.
            val targets = if (spots != null) CheckinUtils.filterCheckinTargets(spots) else null
            if (!targets.isNullOrEmpty()) {
                this@SearchNearSpotListFragment.spots = targets
                // If titles have not arrived yet this returns early, and the later call from
                // titleLoadListener fills the list instead.
                populateAdapter()
            } else {
                mRetryButton.visibility = View.VISIBLE
                mLoadErrorTextView.visibility = View.VISIBLE
                mLoadErrorTextView.setText(R.string.toast_no_near_spot)
            }
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
            // Either loader failing shows the same retry controls; the retry button calls
            // invalidate, which reloads from scratch.
            mRetryButton.visibility = View.VISIBLE
            mLoadErrorTextView.visibility = View.VISIBLE
            mLoadErrorTextView.setText(R.string.textview_load_failed)
        }
    }

    private val titleLoadListener: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?, response: JSONObject) {
            // Activity不在の場合、何もしない
            if (activity == null) {
                return
            }
            // In the spot response, data is an object that wraps a spots array; here, data itself
            // is the array.
            val array = response.optJSONArray("data")
            titles = Place.parseList(array)
            populateAdapter()
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?, error: Exception) {
            mRetryButton.visibility = View.VISIBLE
            mLoadErrorTextView.visibility = View.VISIBLE
            mLoadErrorTextView.setText(R.string.textview_load_failed)
        }
    }

    /**
     * Each helper gets its own listener in onCreateView, which is how spot and title responses
     * reach separate callbacks; both are cancelled in onDestroyView.
     */
    private val spotLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private val titleLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

    private val onItemClickListener: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            onItemClick(parent, view, position, id)
        }

    private var reloadPending = false

    private fun observeLocation() {
        // Tied to viewLifecycleOwner so the observers are removed when the view is destroyed,
        // which is why this runs from onViewCreated and not earlier.
        viewModel.location.observe(viewLifecycleOwner) { location ->
            onLocationUpdated(location)
        }
        viewModel.error.observe(viewLifecycleOwner) { error ->
            onLocationError(error)
        }
    }

    private fun onLocationUpdated(location: Location?) {
        // Null values from the LiveData are ignored, so only a real fix or a real error gets
        // handled.
        location ?: return
        handleLocation(location)
    }

    private fun onLocationError(error: Exception?) {
        error ?: return
        val activity = requireActivity()
        LocationSettings.handleLocationError(activity, error)
    }

    private fun clearState() {
        spots!!.clear()
        titles!!.clear()
        nearSpots.clear()
        // Dropping the old fix keeps populateAdapter from building distances against a stale
        // position until the next fix arrives.
        location = null
        adapter.clear()
    }

    private fun handleLocation(location: Location) {
        Logger.verbose("SearchNearSpotListFragment", "onLocationChanged:$location")

        this.location = location

        // Page 0 empties the list and resets the scroll position before the request goes out.
        loadSpots(0)
        // 位置情報を一度受け取ったら更新リクエストを解除する。
        viewModel.stopLocationUpdates()
        val serviceIntent = Intent(requireActivity(), LocationForegroundService::class.java)
        requireActivity().stopService(serviceIntent)
    }

    private fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // ListView positions count header views, so they are subtracted to get the adapter index;
        // with one header, position 3 maps to item 2.
        val index = position - mListView.headerViewsCount
        // Branches on the clicked view's id: the four post image ids read a Diary from the view's
        // tag, and any id not listed opens the map the same way launchMapButtonLayout does.
        when (view.id) {
            R.id.launchMapButtonLayout -> {
                val item = adapter.getItem(index) as SpotListItem
                val spot = item.spot
                // When no matching title is found there is nothing to open, so a toast is shown
                // instead.
                val title = CheckinUtils.findMatchingEntry(titles!!, spot)
                if (title != null) {
                    startActivity(MeguriActivity.createSpotIntent(context, 0, title, spot, location))
                } else {
                    ToastUtils.showShortToast(requireContext(), R.string.toast_error_title_name)
                }
            }

            R.id.postImageViewFirst, R.id.postImageViewSecond, R.id.postImageViewThird, R.id.postImageViewForth -> openSeichiNowViewer(
                view.tag as Diary
            )

            R.id.launchTitleButton -> {
                val title = CheckinUtils.findMatchingEntry(
                    titles!!,
                    (adapter.getItem(index) as SpotListItem).spot
                )
                if (title != null) {
                    val intent = TitleTopActivity.createIntent(context, title)
                    AnalyticsEvents.tapTitleTop(EventSource.SearchNearSpot, title.tagId).send()
                    startActivity(intent)
                } else {
                    ToastUtils.showShortToast(requireContext(), R.string.toast_error_title_name)
                }
            }

            else -> {
                val item = adapter.getItem(index) as SpotListItem
                val spot = item.spot
                val title = CheckinUtils.findMatchingEntry(titles!!, spot)
                if (title != null) {
                    startActivity(MeguriActivity.createSpotIntent(context, 0, title, spot, location))
                } else {
                    ToastUtils.showShortToast(requireContext(), R.string.toast_error_title_name)
                }
            }
        }
    }

    // 付近の聖地を取得する
    private fun loadSpots(page: Int) {
        var url: String?
        if (page >= 0 && location != null) {
            if (page == 0) {
                adapter.clear()
                // スクロール位置をリセットする
                mListView.removeAllViewsInLayout()
                mListView.scrollY = 0
            }
            // The query starts with an ampersand and is passed to the loader with the endpoint
            // name; for a fix at 35.0, 139.0 it begins
            // "&latitude=35.0&longitude=139.0&radius=1500", followed by the language group and the
            // shared language query.
            url = "&latitude=" + location!!.latitude + "&longitude=" + location!!.longitude +
                "&radius=" + 1500 + "&lng_type=" +
                LanguageGroup.getLocaleGroup().toInt() + "&" + LanguageGroup.buildQueryString()
            spotLoader.get("spotnow", url)
        } else {
            ToastUtils.showShortToast(requireContext(), R.string.dialog_message_googleApiClient_connection_failed)
        }
    }

    private fun loadTitles() {
        // Titles need no location, so invalidate can request them at once.
        val params = "lng_type=" + LanguageGroup.getLocaleGroup().toInt()
        titleLoader.get("title", params)
    }

    private fun openSeichiNowViewer(action: Diary) {
        val intent = SeichiNowViewerActivity.createIntent(requireActivity().packageName, action)
        AnalyticsEvents.tapSeichinow(EventSource.SearchNearSpot, false, false, true).send()
        startActivityForResult(intent, REQUEST_CODE_VIEW_SEICHINOW)
    }

    fun onNoGpsPermission() {
        // Returns silently when already detached; otherwise the whole host activity is finished,
        // not just this fragment.
        val activity: Activity = getActivity() ?: return
        ToastUtils.showShortToast(activity, R.string.toast_no_gps_permission)
        activity.finish()
    }

    private fun populateAdapter() {
        // 位置情報取得できてなければ処理できないのでチェックする
        if (location == null) return
        // Titles and spots come from separate requests, and whichever callback arrives second
        // passes these checks. For example, if titles come first they return here because spots
        // were cleared, and the spot callback then builds the list.
        if (titles == null || titles!!.size == 0) return
        if (spots == null || spots!!.size == 0) return
        // Hides the error controls that an earlier failure may have shown.
        mRetryButton!!.visibility = View.GONE
        mLoadErrorTextView!!.visibility = View.GONE
        nearSpots = CheckinUtils.buildDistanceList(spots!!, titles!!, location!!)
        // The adapter was emptied by clearState and by loadSpots(0), so this adds the new rows to
        // an empty list.
        adapter.addAll(nearSpots)
        reloadPending = false
    }


    /**
     * Starts location updates with the stored accuracy and frequency settings, along with a
     * foreground service; handleLocation and onPause stop both.
     */
    fun startLocationService() {
        val context = requireContext()
        val accuracy = LocationSettings.getAccuracy(context)
        val frequency = LocationSettings.getFrequency(context)
        viewModel.startLocationUpdates(accuracy.priority, frequency.intervalMillis)

        val serviceIntent = Intent(requireActivity(), LocationForegroundService::class.java)
        // From Android 8.0 (API 26) a background-restricted app must use startForegroundService,
        // and the service must then call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireActivity().startForegroundService(serviceIntent)
        } else {
            requireActivity().startService(serviceIntent)
        }
    }

    override fun scrollToTop() {
        mListView.smoothScrollToPositionFromTop(0, 0)
    }

    override fun invalidate() {
        // Only titles are requested here; spots are requested from handleLocation once a new fix
        // arrives.
        clearState()

        // ロケーションをリフレッシュする
        with(requireActivity()) {
            LocationSettings.ensureLocationReady(this)
            loadTitles()
            reloadPending = true
        }
        // The first load starts the location updates in onResume; a retry starts them again here.
        if (isResumed) requestLocationPermission()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_search_near_spot_list, container, false)
        unbinder = ButterKnife.bind(this, view)

        // Listeners are attached before the invalidate call below so the title response has a
        // callback to reach.
        spotLoader.setListener(spotLoadListener)
        spotLoader.setCallback(ActivityLoaderHelper(requireActivity(), "SearchNearSpotListFragment"))
        titleLoader.setListener(titleLoadListener)
        titleLoader.setCallback(ActivityLoaderHelper(requireActivity(), "SearchNearSpotListFragment"))

        adapter = SearchNearSpotListAdapter(requireActivity(), R.layout.listitem_search_near_spot)

        mListView.adapter = adapter
        mListView.onItemClickListener = onItemClickListener
        mRetryButton.setOnClickListener { invalidate() }
        mLoadErrorTextView.setText(R.string.textview_load_failed)

        // The fragment is not resumed at this point, so invalidate skips the permission request
        // and onResume makes it.
        invalidate()

        return view
    }

    override fun onDestroyView() {
        unbinder.unbind()

        // Pending requests are cancelled together with the view, since their callbacks touch the
        // bound views.
        spotLoader.cancelAll()
        titleLoader.cancelAll()

        super.onDestroyView()

        clearViews()
    }

    override fun onPause() {
        super.onPause()
        // Location tracking runs only while the fragment is resumed; onResume asks for permission
        // again.
        viewModel.stopLocationUpdates()
        val serviceIntent = Intent(requireActivity(), LocationForegroundService::class.java)
        requireActivity().stopService(serviceIntent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to the app.permission handler, which takes only the request code
        // and the grant results.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    // 位置情報リクエストを始める前に権限チェックを行う
    override fun onResume() {
        super.onResume()
        requestLocationPermission()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeLocation()
    }

    fun clearViews() {
        viewCache.clear()
    }

    companion object {
        /**
         * Request code for the viewer started from openSeichiNowViewer.
         */
        private const val REQUEST_CODE_VIEW_SEICHINOW = 41251
    }
}
