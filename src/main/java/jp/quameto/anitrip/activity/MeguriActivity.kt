/*
 * Runs a two-page screen for one tag or tour plan: a map page and a scene list page. The pages are
 * switched both by a radio group in the action bar and by swiping a ViewPager, and two mutually
 * guarded listeners keep these in step. Three loaders fetch spots with events, events alone, and
 * the tag title. Their callbacks rebuild spotList and eventList, refresh the progress action view
 * and push data into whichever page fragments already exist. Each location from the
 * LocationViewModel is cached in lastLocation and passed to the notify controller, the near-spot
 * panels and the fragments, while check-in results come back through onActivityResult.
 */
package jp.quameto.anitrip.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.android.volley.Request
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference
import factory.LoaderFactory
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Diary
import app.model.Event
import app.model.NotificationSpot
import app.model.Place
import app.model.Spot
import app.dialog2.TutorialDialog
import app.permission.MeguriBaseFragment
import app.permission.MeguriSceneListFragment
import app.player2.LocationViewModel
import app.player2.LocationViewModelFactory
import app.ui.CheckInFragment
import app.user.AnalyticsEvents
import app.user.NearSpotNotifyController
import app.util.LanguageGroup
import app.util.LocationSettings
import app.util.Logger
import app.util.ToastUtils
import app.util3.CheckinUtils
import app.util3.EventRequester
import app.util3.MeguriHelper
import app.util3.ProgressUpdater
import marker.Dimensions
import app.permission.handlePermissionResult
import app.permission.checkPermissions
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.fragment.MeguriMapFragment
import jp.quameto.anitrip.fragment.userpage.MyActionListFragment
import jp.quameto.anitrip.service.LocationForegroundService
import jp.quameto.anitrip.widget.ReClickableRadioGroup
import jp.quameto.anitrip.widget.SceneWithPostImagesLayout

/**
 * Also acts as the map fragment's spot-click target and the near-spot controller's listener; both
 * routes end in showSpotDetail, but only map clicks count a repeated selection as a tap.
 */
class MeguriActivity : BaseToolBoxActivity(), MeguriMapFragment.OnSpotClickListener,
    NearSpotNotifyController.SpotNotifyListener {
    private var pager: ViewPager? = null
    /**
     * Stays null until the first successful spotnow response, and is replaced by a new list on
     * each one.
     */
    private var spotList: ArrayList<Spot>? = null
    private var eventList: ArrayList<Event>? = null
    /**
     * Zero means unset; onCreate closes the screen when both tagId and tourPlanId are zero.
     */
    private var tagId = 0
    private var topBannerUri: String? = null
    private var tourPlanId = 0
    /**
     * Only used together with tourPlanId: loaders and the progress click need both non-zero before
     * choosing the tour-plan query over the tag one.
     */
    private var tourDate = 0
    private var radioGroup: ReClickableRadioGroup? = null
    private var pagerAdapter: SpotPagerAdapter? = null
    private var reloadAnimator: ObjectAnimator? = null
    private var locationStarted = false
    private var mLocationController: NearSpotNotifyController? = null

    private var progressLayout: LinearLayout? = null

    private var extras: Bundle? = null

    private var initialized = false

    private var selectedLatLng: LatLng? = null

    /**
     * Set by the panel close buttons and never cleared here, so a closed near panel stays hidden
     * for this activity instance even when its count changes.
     */
    private var nearGpsClosed = false
    private var nearQrClosed = false

    /**
     * Spot shown in the bottom panel; null means the panel is hidden. showSpotDetail compares
     * against it to decide whether to slide.
     */
    private var currentSpot: Spot? = null

    /**
     * Height of the left_draw view, captured on the first layout pass; it is the translationY at
     * which the spot panel sits fully out of view.
     */
    private var sceneHeight = 0

    private var sceneLayout: SceneWithPostImagesLayout? = null

    @JvmField
    @BindView(R.id.spotCheckedInToggleButton)
    var mCheckInToggleButton: ToggleButton? = null

    @JvmField
    @BindView(R.id.currentSpotLinearLayout)
    var mCurrentSpotLinearLayout: LinearLayout? = null

    @JvmField
    @BindView(R.id.gpsSpotIcon)
    var mGpsSpotIcon: ImageView? = null

    @JvmField
    @BindView(R.id.textViewNearGpsSpots)
    var mNearGpsSpotsTextView: TextView? = null

    @JvmField
    @BindView(R.id.textViewNearQrSpots)
    var mNearQrSpotsTextView: TextView? = null

    @JvmField
    @BindView(R.id.qrSpotIcon)
    var mQrSpotIcon: ImageView? = null

    @JvmField
    @BindView(R.id.relativeLayoutNearGpsSpots)
    var mRelativeLayoutNearGpsSpots: RelativeLayout? = null

    @JvmField
    @BindView(R.id.relativeLayoutNearQrSpots)
    var mRelativeLayoutNearQrSpots: RelativeLayout? = null

    @JvmField
    @BindView(R.id.spotTitleTextView)
    var mSpotTitleTextView: TextView? = null

    @JvmField
    @BindView(R.id.titleSpotIcon)
    var mTitleSpotIcon: ImageView? = null

    private var tutorialDialog: TutorialDialog? = null

    /**
     * Three separate helpers so each request type is matched to its own callback, set in onCreate.
     */
    private val mapLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private val eventLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private val titleLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper

    /**
     * Written by both the map and the event callbacks, so whichever response arrives last decides
     * what the progress view shows.
     */
    private var spotSummary: Dimensions = Dimensions()
    /**
     * Guards loadSpotInfo against a second spotnow request while one is pending; cleared in both
     * mapCallback outcomes.
     */
    private val spotLoading = java.util.concurrent.atomic.AtomicBoolean(false)
    /**
     * Latest location, or null before the first fix; read by openSpotDetail and by mapCallback
     * when recomputing distances.
     */
    private val lastLocation = AtomicReference<Location?>(null)
    /**
     * Filled by filterNearSpots; only the first entry of each list is opened from its panel.
     */
    private val nearGpsSpots = ArrayList<Spot>()
    private val nearQrSpots = ArrayList<Spot>()

    /**
     * Created lazily on first access, which happens in observeLocation during onCreate.
     */
    private val viewModel: LocationViewModel by lazy {
        androidx.lifecycle.ViewModelProvider(this, LocationViewModelFactory(this))[LocationViewModel::class.java]
    }

    /**
     * Null emissions are ignored in both observers. An error hands off to LocationSettings and
     * marks tracking as stopped.
     */
    private fun observeLocation() {
        viewModel.location.observe(this) { location ->
            if (location == null) return@observe
            applyLocation(location)
        }

        viewModel.error.observe(this) { error ->
            if (error == null) return@observe
            LocationSettings.handleLocationError(this, error)
            locationStarted = false
        }
    }

    /**
     * Returns early while a spotnow request is in flight. The tour-plan query wins when both
     * tourPlanId and tourDate are non-zero; otherwise the tag query is used, for example tagId 12
     * gives "Tag_id=12&lng_type=<locale group>&<language query>". With neither set, data stays
     * null and is still sent.
     */
    fun loadSpotInfo() {
        if (spotLoading.get()) return
        var data: String? = null
        if (tourPlanId != 0 && tourDate != 0) {
            data = ("TourPlan_id=" + tourPlanId
                    + "&tourdate=" + tourDate
                    + "&lng_type=" + LanguageGroup.getLocaleGroup().toInt()
                    + "&" + LanguageGroup.buildQueryString())
        } else if (tagId != 0) {
            data = ("Tag_id=" + tagId
                    + "&lng_type=" + LanguageGroup.getLocaleGroup().toInt()
                    + "&" + LanguageGroup.buildQueryString())
        }
        mapLoader.get("spotnow", data)
        spotLoading.set(true)
    }

    /**
     * Same query choice as loadSpotInfo with an extra type=1 parameter, but with no in-flight
     * guard.
     */
    private fun loadEventInfo() {
        var data: String? = null
        if (tourPlanId != 0 && tourDate != 0) {
            data = ("TourPlan_id=" + tourPlanId
                    + "&tourdate=" + tourDate
                    + "&type=1&lng_type=" + LanguageGroup.getLocaleGroup().toInt()
                    + "&" + LanguageGroup.buildQueryString())
        } else if (tagId != 0) {
            data = ("Tag_id=" + tagId
                    + "&type=1&lng_type=" + LanguageGroup.getLocaleGroup().toInt()
                    + "&" + LanguageGroup.buildQueryString())
        }
        eventLoader.get("event", data)
    }

    /**
     * Only called from onCreate when no banner URI came with the intent; the result is handled by
     * titleCallback.
     */
    private fun loadTagTitle(tagId: Int) {
        val data = ("lng_type=" + LanguageGroup.getLocaleGroup().toInt()
                + "&Tag_id=" + tagId)
        titleLoader.get("title", data)
    }

    /**
     * Exposes tagId to the base class, which is 0 when the screen was opened by tour plan alone.
     */
    override val globalMenuTagId: Int?
        get() = tagId

    /**
     * Maps the checked radio button to a page index. Selecting the scene tab also closes the spot
     * panel and hides its layout, while selecting the map tab shows it again.
     */
    private val tabListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val index: Int
        when (checkedId) {
            R.id.radioButtonMap -> {
                index = 0
                mCurrentSpotLinearLayout!!.visibility = View.VISIBLE
            }
            R.id.radioButtonScene -> {
                index = 1
                onClickSpotClose()
                mCurrentSpotLinearLayout!!.visibility = View.INVISIBLE
            }
            else -> return@OnCheckedChangeListener
        }
        // pageListener is detached while the page changes so its onPageSelected does not re-check
        // the radio group and call back into this listener.
        pager!!.removeOnPageChangeListener(pageListener)
        pager!!.currentItem = index
        pager!!.addOnPageChangeListener(pageListener)
    }

    /**
     * Fires when the already-checked tab is tapped again; only the scene tab reacts, scrolling
     * page 1 to the top if that fragment is a CheckInFragment.
     */
    private val reClickListener = ReClickableRadioGroup.OnReClickListener { checkedId ->
        val fragment: MeguriBaseFragment?
        when (checkedId) {
            R.id.radioButtonScene -> {
                fragment = getFragmentAt(1)
                if (fragment is CheckInFragment) {
                    fragment.scrollToTop()
                }
            }
        }
    }

    private val pageListener: ViewPager.OnPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        // Mirror of tabListener: a swipe to page 0 or 1 updates the spot layout and the checked
        // radio button.
        override fun onPageSelected(position: Int) {
            val index: Int
            when (position) {
                0 -> {
                    index = R.id.radioButtonMap
                    mCurrentSpotLinearLayout!!.visibility = View.VISIBLE
                }
                1 -> {
                    index = R.id.radioButtonScene
                    onClickSpotClose()
                    mCurrentSpotLinearLayout?.visibility = View.INVISIBLE
                }
                else -> return
            }
            // tabListener is detached during check() so the programmatic check does not set the
            // pager page again.
            radioGroup!!.setOnCheckedChangeListener(null)
            radioGroup!!.check(index)
            radioGroup!!.setOnCheckedChangeListener(tabListener)
        }
    }

    /**
     * Stores the location first so later reads see it, then forwards it to the controller,
     * refreshes distances, refilters the near spots and hands it to each created fragment.
     */
    private fun applyLocation(location: Location) {
        Logger.verbose("MeguriActivity", "onLocationChanged: $location")
        lastLocation.set(location)
        mLocationController?.forwardLocation(location)
        MeguriHelper.updateDistances(spotList, location)
        filterNearSpots()
        updateNearSpotCounts()
        pagerAdapter?.let { adapter ->
            for (index in 0 until adapter.count) {
                val fragment = getFragmentAt(index)
                fragment?.setLocation(location)
            }
        }
    }

    /**
     * Puts the tab layout into the action bar as a centred custom view and wires the radio group;
     * the map tab is checked before the listener is attached, so the initial check does not move
     * the pager.
     */
    private fun setupActionBar() {
        val actionBarLayoutParams = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT
        )
        actionBarLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        val inflater = layoutInflater
        val actionBarView = inflater.inflate(
            R.layout.actionbar_meguri_tab,
            null,
            false
        ) as LinearLayout

        val actionBar = supportActionBar
        actionBar?.let {
            actionBar.setCustomView(actionBarView, actionBarLayoutParams)
            // タイトル非表示
            actionBar.setDisplayShowTitleEnabled(false)
            // カスタムViewを表示
            actionBar.setDisplayShowCustomEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            // ActionBarのロゴを消す
            actionBar.setDisplayUseLogoEnabled(false)
            // 空アイコン
            actionBar.setIcon(R.drawable.transparent)
            // 戻るを有効にする
            actionBar.setHomeButtonEnabled(true)
        }
        // Stays null if the inflated layout has no radioGroup; later callers use safe calls or
        // null checks for it.
        radioGroup = actionBarView.findViewById<View>(R.id.radioGroup) as ReClickableRadioGroup?
        radioGroup?.check(R.id.radioButtonMap)
        radioGroup?.setOnCheckedChangeListener(tabListener)
        radioGroup?.setOnReClickListener(reClickListener)
    }

    /**
     * defaultPosition comes from the meguri_view_type extra: 0 for the map page, 1 for the scene
     * list.
     */
    private fun setupViewPager(defaultPosition: Int) {
        pagerAdapter = SpotPagerAdapter(supportFragmentManager)
        pager = findViewById<View>(R.id.pagerFragment) as ViewPager?
        pager?.adapter = pagerAdapter
        pager?.addOnPageChangeListener(pageListener)
        pager?.currentItem = defaultPosition
    }

    /**
     * Builds an endless one-second spin on the reload image but keeps the image hidden. Clicking
     * the button clears its text, shows the spinner and reloads both requests;
     * animateReloadProgress(true) later restores the text and hides the spinner.
     */
    private fun setupReloadButton() {
        val reloadProgressButton = findViewById<View>(R.id.reloadProgressButton) as Button
        val reloadProgressImageView = findViewById<View>(R.id.reloadProgressImageView) as ImageView

        reloadAnimator?.let {
            it.cancel()
            reloadAnimator = null
        }
        reloadAnimator = ObjectAnimator.ofFloat(reloadProgressImageView, "rotation", 360f, 0f)
        reloadAnimator?.duration = 1000
        reloadAnimator?.repeatCount = ValueAnimator.INFINITE
        reloadAnimator?.interpolator = null
        reloadAnimator?.start()
        reloadProgressImageView.visibility = View.GONE
        reloadProgressButton.setOnClickListener {
            reloadProgressButton.text = ""
            reloadProgressImageView.visibility = View.VISIBLE
            loadAllData()
        }
    }

    /**
     * Calls clearSpots on each page fragment the pager has created; uncreated pages are skipped
     * because getFragmentAt returns null for them.
     */
    private fun notifyFragmentsShown() {
        val adapter = pagerAdapter ?: return
        for (i in 0 until adapter.count) {
            getFragmentAt(i)?.clearSpots()
        }
    }

    /**
     * Calls clearRoutes on each created page fragment.
     */
    private fun notifyFragmentsHidden() {
        val adapter = pagerAdapter ?: return
        for (i in 0 until adapter.count) {
            getFragmentAt(i)?.clearRoutes()
        }
    }

    /**
     * Calls clearMarkers on each created page fragment; used when location tracking starts.
     */
    private fun notifyFragmentsLocationReset() {
        pagerAdapter?.let { adapter ->
            for (index in 0 until adapter.count) {
                getFragmentAt(index)?.clearMarkers()
            }
        }
    }

    /**
     * Passes the checked spot to the helper and recounts over the current event and spot lists. It
     * then refilters the near panels and runs the shown and hidden fragment notifications in that
     * order.
     */
    private fun onCheckInCompleted(checkedSpot: Spot) {
        MeguriHelper.markAllEventsDone(checkedSpot)
        MeguriHelper.countParticipants(eventList, spotList)
        notifyNearSpotDataChanged()
        notifyFragmentsShown()
        notifyFragmentsHidden()
    }

    /**
     * Finds a page by the tag FragmentPagerAdapter gives its fragments, "android:switcher:" plus
     * the pager id and item id. Needs setupViewPager to have run, and returns null until the pager
     * has created that page.
     */
    private fun getFragmentAt(index: Int): MeguriBaseFragment? {
        return supportFragmentManager.findFragmentByTag("android:switcher:" + pager!!.id + ":" + pagerAdapter!!.getItemId(index)) as MeguriBaseFragment?
    }

    /**
     * Does nothing before the adapter exists; otherwise refilters, updates the counts and asks
     * each created fragment to refresh its adapter.
     */
    private fun notifyNearSpotDataChanged() {
        Logger.verbose("MeguriActivity", "notifySpotDataSetChanged")
        if (pagerAdapter == null) return
        filterNearSpots()
        updateNearSpotCounts()
        for (index in 0 until pagerAdapter!!.count) {
            val fragment = getFragmentAt(index)
            fragment?.notifyAdapterChanged()
        }
    }

    /**
     * Rebuilds both near lists from spotList, keeping selected spots for which
     * CheckinUtils.allItemsEnabled is false. Type 1 goes to the GPS list and type 3 to the QR
     * list, while other or null types are skipped. Example: a selected type-3 spot not fully
     * enabled lands in nearQrSpots. Returns early, keeping the old lists, when spotList is null.
     */
    private fun filterNearSpots() {
        val source = spotList ?: return
        nearGpsSpots.clear()
        nearQrSpots.clear()
        for (spot in source) {
            if (!spot.isSelected) continue
            if (!CheckinUtils.allItemsEnabled(spot)) {
                val spotType = spot.type ?: continue
                when (spotType) {
                    1 -> nearGpsSpots.add(spot)
                    3 -> nearQrSpots.add(spot)
                }
            }
        }
    }

    private fun updateNearSpotCounts() {
        val gpsCount = nearGpsSpots.size
        Logger.verbose("MeguriActivity", "NearGpsSpotsNum:$gpsCount")
        val qrCount = nearQrSpots.size
        Logger.verbose("MeguriActivity", "NearQrSpotsNum:$qrCount")
        // Always animates, since this path runs after data or location changes.
        updateNearCountText(gpsCount, qrCount, true)
    }

    /**
     * Texts are updated even when a panel will stay hidden. A panel is shown only for a positive
     * count not closed by the user; for example, gpsCount 2 with nearGpsClosed false shows the GPS
     * panel.
     */
    private fun updateNearCountText(gpsCount: Int, qrCount: Int, animate: Boolean) {
        val showGps = gpsCount > 0 && !nearGpsClosed
        val showQr = qrCount > 0 && !nearQrClosed
        if (mNearGpsSpotsTextView != null) {
            mNearGpsSpotsTextView!!.text = getString(R.string.textview_meguri_near_gps_spot, gpsCount)
            animateNearPanel(showGps, animate, mRelativeLayoutNearGpsSpots)
        }
        if (mNearQrSpotsTextView != null) {
            mNearQrSpotsTextView!!.text = getString(R.string.textview_meguri_near_qr_spot, qrCount)
            animateNearPanel(showQr, animate, mRelativeLayoutNearQrSpots)
        }
    }

    /**
     * The checkin_notification setting can veto showing a panel but never blocks hiding one.
     */
    private fun animateNearPanel(visible: Boolean, animate: Boolean, target: RelativeLayout?) {
        val notificationEnabled = ButaimeguriApplication.isSettingEnabled("checkin_notification")
        animatePanelTranslation(visible and notificationEnabled, animate, target)
    }

    /**
     * Showing first resets the button to its reload text and hides the spinner. The layout then
     * slides to 0, or up by its measured height when hiding, and nothing runs when it is already
     * there.
     */
    private fun animateReloadProgress(visible: Boolean) {
        if (visible) {
            val reloadProgressButton = findViewById<View>(R.id.reloadProgressButton) as Button
            reloadProgressButton.setText(R.string.textview_reload_progress)
            val reloadProgressImageView = findViewById<View>(R.id.reloadProgressImageView) as ImageView
            reloadProgressImageView.visibility = View.GONE
        }
        val reloadProgressRelativeLayout =
            findViewById<View>(R.id.reloadProgressRelativeLayout) as RelativeLayout
        // measuredHeight is 0 before the first measure, so an early hide leaves the layout in
        // place.
        val targetHeight = reloadProgressRelativeLayout.measuredHeight
        val currentY = reloadProgressRelativeLayout.translationY
        val targetY = if (visible) 0f else -targetHeight.toFloat()
        if (targetY == currentY) return
        val animator = ObjectAnimator.ofFloat(reloadProgressRelativeLayout, "translationY", currentY, targetY)
        animator.duration = 100
        animator.start()
    }

    private fun showReloadProgress() {
        animateReloadProgress(true)
    }

    private fun hideReloadProgress() {
        animateReloadProgress(false)
    }

    private fun loadAllData() {
        loadEventInfo()
        loadSpotInfo()
    }

    /**
     * Clears the in-flight flag first so a later reload is allowed even if parsing throws below.
     */
    private val mapCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(
            helper: NetworkLoader<*>,
            request: Request<JSONObject>?,
            response: JSONObject
        ) {
            spotLoading.set(false)
            val dataObject = response.getJSONObject("data")
            // Only spot types 0 to 3 are kept in spotList, so a spot of type 5 is dropped here.
            val spots = Spot.parseList(dataObject.optJSONArray("spots"))
            spotList = ArrayList()
            if (spots != null) {
                for (spot in spots) {
                    when (spot.type) {
                        1, 3, 0, 2 -> spotList!!.add(spot)
                    }
                }
            }
            eventList = Event.parseList(dataObject.optJSONArray("events"))
            MeguriHelper.copyEventDetails(spotList, eventList)
            // lastLocation may still be null if no fix has arrived yet.
            MeguriHelper.updateDistances(spotList, lastLocation.get())
            spotSummary = MeguriHelper.summarizeStamps(eventList)
            ProgressUpdater.update(this@MeguriActivity, progressLayout, spotSummary.width, spotSummary.height)
            // Fragments not yet created get the same lists later through SpotPagerAdapter.getItem.
            if (pagerAdapter != null) {
                for (index in 0 until pagerAdapter!!.count) {
                    val fragment = getFragmentAt(index)
                    if (fragment != null) {
                        fragment.setScenes(spotList)
                        fragment.setPosts(eventList)
                    }
                }
            }
            filterNearSpots()
            updateNearSpotCounts()
            hideReloadProgress()
            // Receives the parsed list before the type filtering above.
            mLocationController!!.setSpotItems(spots)
        }

        override fun onError(
            helper: NetworkLoader<*>,
            request: Request<JSONObject>?,
            error: Exception
        ) {
            // A failed spot load reveals the reload bar so the user can retry.
            spotLoading.set(false)
            showReloadProgress()
        }
    }

    /**
     * Recomputes the stamp summary from the events endpoint alone and redraws the progress view,
     * overwriting the value set by mapCallback. Errors are ignored.
     */
    private val eventCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(
            helper: NetworkLoader<*>,
            request: Request<JSONObject>?,
            response: JSONObject
        ) {
            val events = Event.parseList(response.optJSONArray("data"))
            spotSummary = MeguriHelper.summarizeStamps(events)
            ProgressUpdater.update(this@MeguriActivity, progressLayout, spotSummary.width, spotSummary.height)
        }

        override fun onError(
            helper: NetworkLoader<*>,
            request: Request<JSONObject>?,
            error: Exception
        ) {
        }
    }

    /**
     * Uses only the first returned Place, and only when it carries a top banner. The URI is later
     * passed to EventRequester when the progress view is tapped.
     */
    private val titleCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(
            helper: NetworkLoader<*>,
            request: Request<JSONObject>?,
            response: JSONObject
        ) {
            val tagInfos = Place.parseList(response.optJSONArray("data"))
            if (tagInfos == null || tagInfos.size == 0) return
            val tagInfo = tagInfos[0]
            if (tagInfo.titleTopBanner == null) return
            topBannerUri = tagInfo.titleTopBanner!!.resourceUri
        }

        override fun onError(
            helper: NetworkLoader<*>,
            request: Request<JSONObject>?,
            error: Exception
        ) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, since the view lookups below expect the activity_base_meguri
        // layout to be in place once super returns.
        layoutId = R.layout.activity_base_meguri
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Callbacks are attached before any request is issued, including the title request a few
        // lines down.
        mapLoader.setListener(mapCallback)
        eventLoader.setListener(eventCallback)
        titleLoader.setListener(titleCallback)
        extras = intent.extras
        var viewType = 0
        if (extras != null) {
            topBannerUri = extras!!.getString("TOP_BANNER_RESOURCE_URI_DATA", null)
            tagId = extras!!.getInt("TAG_ID_DATA", 0)
            tourPlanId = extras!!.getInt("TOUR_PLAN_ID", 0)
            tourDate = extras!!.getInt("TOUR_DATE", 0)
        }
        // Neither a tag nor a tour plan means there is nothing to load, so the activity closes
        // before any view setup.
        if (tagId == 0 && tourPlanId == 0) {
            finish()
            return
        }
        if (extras != null) {
            viewType = extras!!.getInt("meguri_view_type", 0)
        }
        if (topBannerUri == null && tagId != 0) {
            loadTagTitle(tagId)
        }
        setupActionBar()
        setupViewPager(viewType)
        setupReloadButton()

        val mLeftDrawView = findViewById<View>(R.id.left_draw) as RelativeLayout
        // Looked up by hand before ButterKnife.bind; the @BindView fields are null until bind
        // runs.
        sceneLayout = mLeftDrawView.findViewById<View>(R.id.currentSpotImageLayout) as SceneWithPostImagesLayout?
        ButterKnife.bind(this)

        // The panel's resting position depends on the drawn height, so it is read once after the
        // first layout and the listener then removes itself. Until then sceneHeight is 0.
        mLeftDrawView.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    sceneHeight = mLeftDrawView.height
                    mCurrentSpotLinearLayout?.translationY = sceneHeight.toFloat()
                    val viewTreeObserver = mLeftDrawView.viewTreeObserver
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

        mLocationController = NearSpotNotifyController().apply {
            setListener(this@MeguriActivity)
        }
        observeLocation()
        // Set right after the call so ensureLocationReady runs once for this instance.
        if (!initialized) {
            LocationSettings.ensureLocationReady(this)
            initialized = true
        }
    }


    /**
     * The home arrow acts like back; the item still goes on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_meguri, menu)
        // The action view of the progress item becomes the tappable progress display.
        // ProgressUpdater also redraws it from the data callbacks, so before the menu exists those
        // calls receive a null layout.
        progressLayout = menu.findItem(R.id.action_meguri_progress).actionView as LinearLayout
        // Uses the same precedence as the loaders: a full tour plan first, then the tag. It shows
        // an error toast when neither is set.
        progressLayout!!.setOnClickListener {
            val loader = EventRequester(this@MeguriActivity, topBannerUri)
            var requested = false
            if (tourPlanId != 0 && tourDate != 0) {
                loader.requestByTourPlan(tourPlanId, tourDate)
                requested = true
            } else if (tagId != 0) {
                loader.requestByTag(tagId)
                requested = true
            }
            if (!requested) {
                ToastUtils.showLongToast(applicationContext, R.string.toast_common_error)
            }
        }
        ProgressUpdater.update(this, progressLayout, spotSummary.width, spotSummary.height)
        return true
    }

    @OnClick(R.id.currentSpotImageLayout)
    fun onSpotImageClick() {
        openSpotDetail(currentSpot)
    }

    /**
     * The spot may be null when the image is tapped without a current spot. The last known
     * coordinates are attached only if a fix exists. Request code 61732 is the one
     * onActivityResult matches to apply the check-in.
     */
    private fun openSpotDetail(spot: Spot?) {
        val intent = Intent()
        intent.setClassName(packageName, SceneDetailActivity::class.java.name)
        intent.putExtra("SPOT_DATA", spot)
        val location = lastLocation.get()
        if (location != null) {
            val latitude = location.latitude
            val longitude = location.longitude
            intent.putExtra("latitude", latitude)
            intent.putExtra("longitude", longitude)
        }
        // checkIn
        this.startActivityForResult(intent, 61732)
    }

    /**
     * The analytics event is sent before the viewer is started.
     */
    private fun openSeichiViewer(diary: Diary) {
        val intent = SeichiNowViewerActivity.createIntent(packageName, diary)
        AnalyticsEvents.tapSeichinow(AnalyticsEvents.EventSource.MeguriMap, false, false, true).send()
        startActivityForResult(intent, MyActionListFragment.REQUEST_CODE_VIEW_SEICHINOW)
    }

    /**
     * The reload spin repeats forever, so it is cancelled before the activity goes away.
     */
    override fun onDestroy() {
        reloadAnimator?.let {
            it.cancel()
            reloadAnimator = null
        }
        super.onDestroy()
    }

    /**
     * Location updates and the foreground service stop whenever the activity leaves the
     * foreground; onResume restarts only the notify controller and the permission check.
     */
    override fun onPause() {
        super.onPause()
        mLocationController?.stop()
        stopLocationTracking()
    }

    override fun onResume() {
        super.onResume()
        mLocationController?.start(this)
        checkPermissions(this)
    }

    /**
     * Pending requests are cancelled on stop, so their callbacks will not touch views of a stopped
     * activity.
     */
    override fun onStop() {
        mapLoader.cancelAll()
        eventLoader.cancelAll()
        titleLoader.cancelAll()
        super.onStop()
    }

    /**
     * Priority and interval come from the user's location settings. Markers are cleared on every
     * start, and from Android O the service must be started with startForegroundService.
     */
    private fun startLocationTracking() {
        val accuracy = LocationSettings.getAccuracy(this)
        val interval = LocationSettings.getFrequency(this)
        viewModel.startLocationUpdates(accuracy.priority, interval.intervalMillis)
        locationStarted = true
        notifyFragmentsLocationReset()

        val intent = Intent(this, LocationForegroundService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    private fun stopLocationTracking() {
        viewModel.stopLocationUpdates()
        locationStarted = false
        val intent = Intent(this, LocationForegroundService::class.java)
        stopService(intent)
    }

    /**
     * A null spot hides the panel, sliding from sceneHeight minus its height down to sceneHeight,
     * but only if a spot was showing. A non-null spot fills the panel and slides it in only when
     * none was showing, so switching spots just rebinds it. Example: sceneHeight 1200 and a
     * measured panel of 300 gives a shown position of 900.
     */
    private fun showSpotDetail(spot: Spot?, makeClick: Boolean) {
        if (spot == null) {
            if (currentSpot != null) {
                // Measured with unspecified specs so measuredHeight is valid even if the panel has
                // not been laid out.
                mCurrentSpotLinearLayout!!.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                ObjectAnimator.ofFloat(
                    mCurrentSpotLinearLayout,
                    "translationY",
                    (sceneHeight - mCurrentSpotLinearLayout!!.measuredHeight).toFloat(),
                    sceneHeight.toFloat()
                ).setDuration(500).start()
            }
        } else {
            // Identity comparison: tapping the same Spot instance a second time opens its detail
            // page.
            if (makeClick && currentSpot === spot) {// 同じSpotならクリック判定とする
                openSpotDetail(spot)
            }
            // Taps on images inside the scene layout open the viewer when the tapped view's tag is
            // a Diary.
            sceneLayout!!.bindSpot(spot) { view ->
                val tag = view.getTag()
                if (tag is Diary) {
                    openSeichiViewer(tag)
                }
            }
            mSpotTitleTextView!!.text = spot.name
            mCheckInToggleButton!!.isChecked = CheckinUtils.isEnabled(spot)
            // Any type other than 1 shows the QR icon.
            val gps = spot.type == 1
            val title = spot.catalog == 1

            mGpsSpotIcon!!.visibility = if (gps) View.VISIBLE else View.GONE
            mQrSpotIcon!!.visibility = if (gps) View.GONE else View.VISIBLE
            mTitleSpotIcon!!.visibility = if (title) View.VISIBLE else View.GONE
            if (currentSpot == null) {
                mCurrentSpotLinearLayout!!.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                ObjectAnimator.ofFloat(
                    mCurrentSpotLinearLayout,
                    "translationY",
                    sceneHeight.toFloat(),
                    (sceneHeight - mCurrentSpotLinearLayout!!.measuredHeight).toFloat()
                ).setDuration(500).start()
            }
        }
        // Updated last so the next call compares against the spot that was showing before it.
        currentSpot = spot
    }

    @OnClick(R.id.relativeLayoutNearGpsSpots, R.id.relativeLayoutNearQrSpots)
    fun onClickNearGpsSpotCheckIn(v: View) {
        val spot: Spot
        when (v.id) {
            R.id.relativeLayoutNearGpsSpots -> {
                if (nearGpsSpots.size == 0) return
                spot = nearGpsSpots[0]
            }
            R.id.relativeLayoutNearQrSpots -> {
                if (nearQrSpots.size == 0) return
                spot = nearQrSpots[0]
            }
            else -> return
        }
        openSpotDetail(spot)
    }

    @OnClick(R.id.buttonCloseNearGpsSpots, R.id.buttonCloseNearQrSpots)
    fun onClickNearSpotClose(button: Button) {
        when (button.id) {
            R.id.buttonCloseNearGpsSpots -> {
                nearGpsClosed = true
                animateNearPanel(false, true, mRelativeLayoutNearGpsSpots)
            }
            R.id.buttonCloseNearQrSpots -> {
                nearQrClosed = true
                animateNearPanel(false, true, mRelativeLayoutNearQrSpots)
            }
        }
    }

    @OnClick(R.id.closeButton)
    fun onClickSpotClose() {
        showSpotDetail(null, false)
    }

    /**
     * Full reload of events and spots, the same as the reload button.
     */
    override fun invalidate() {
        loadAllData()
    }

    override fun onSpotSelected(spot: Spot?) {
        showSpotDetail(spot, true)
    }

    /**
     * Without location permission the screen cannot work, so it closes after the toast.
     */
    fun onLocationPermissionDenied() {
        ToastUtils.showShortToast(this, R.string.toast_no_gps_permission)
        finish()
    }

    /**
     * makeClick is false, so a notification for the spot already shown never opens its detail
     * page.
     */
    override fun onSpotNotified(spot: Spot, voice: NotificationSpot) {
        showSpotDetail(spot, false)
    }

    /**
     * The tutorial is requested before tracking starts; tracking starts whether or not a dialog is
     * shown.
     */
    fun startLocationWithTutorial() {
        showTutorialIfNeeded()
        startLocationTracking()
    }

    /**
     * Spots without coordinates are ignored. The stored LatLng is also handed to fragments the
     * adapter creates later, as their centre.
     */
    fun moveToSpot(spot: Spot?) {
        if (spot == null || spot.latitude == null || spot.longitude == null) {
            return
        }
        val latitude = spot.latitude!!.toDouble()
        val longitude = spot.longitude!!.toDouble()
        selectedLatLng = LatLng(latitude, longitude)

        pagerAdapter?.let { adapter ->
            for (index in 0 until adapter.count) {
                val fragment = getFragmentAt(index)
                fragment?.setTarget(selectedLatLng!!)
            }
        }
        // Switches to the map page with a smooth scroll, only when the tab group exists.
        if (radioGroup != null) {
            pager?.setCurrentItem(0, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.verbose("MeguriActivity", "onActivityResult:$requestCode:$resultCode")

        // Only the lower 16 bits hold the request code
        when (requestCode and 0xFFFF) {
            // Location settings prompt: declined closes the map; accepted goes on, and onResume
            // starts the location updates again.
            19 -> if (resultCode != RESULT_OK) finish()
            // The detail page returns its Spot. The entry in spotList with the same id is passed
            // on, not the returned copy, and the return stops after the first match.
            61732 -> {
                if (data == null || resultCode != RESULT_OK) return
                val bundle = data.extras
                val spot = bundle!!.getSerializable("SPOT_DATA") as Spot? ?: return
                Logger.verbose(
                    "MeguriActivity",
                    "new : id:" + spot.id + " checkin:" + spot.checkin
                )
                spotList?.forEach { origSpot ->
                    Logger.verbose(
                        "MeguriActivity",
                        "orig: id:" + origSpot.id
                                + " checkin:" + origSpot.checkin
                    )
                    if (origSpot.id == spot.id) {
                        onCheckInCompleted(origSpot)
                        return
                    }
                }
            }
            // A successful result only refreshes the fragments through notifyFragmentsShown.
            61829 -> {
                if (data == null || resultCode != RESULT_OK) return
                notifyFragmentsShown()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the shared permission handler after the superclass.
        handlePermissionResult(this, requestCode, grantResults)
    }

    /**
     * Skipped once the first_flag_meguri flag is set, or while this instance already holds a
     * dialog. The four pages are shown non-cancelable, and the dialog is kept only if showDialog
     * returned one.
     */
    private fun showTutorialIfNeeded() {
        if (ButaimeguriApplication.getFirstFlag("first_flag_meguri")) return
        if (tutorialDialog != null) return
        val tutorialParams = ArrayList<TutorialDialog.TutorialSet>()
        tutorialParams.add(
            TutorialDialog.TutorialSet(
                R.drawable.img_tutorial_02_01,
                getString(R.string.tutorial_02_01)
            )
        )
        tutorialParams.add(
            TutorialDialog.TutorialSet(
                R.drawable.img_tutorial_02_02,
                getString(R.string.tutorial_02_02)
            )
        )
        tutorialParams.add(
            TutorialDialog.TutorialSet(
                R.drawable.img_tutorial_02_03,
                getString(R.string.tutorial_02_03)
            )
        )
        tutorialParams.add(
            TutorialDialog.TutorialSet(
                R.drawable.img_tutorial_02_04,
                getString(R.string.tutorial_02_04)
            )
        )
        val arguments = TutorialDialog.makeArgs(tutorialParams, "first_flag_meguri")
        val dialog = showDialog(TutorialDialog::class.java, arguments, "")
        if (dialog != null) {
            dialog.isCancelable = false
            tutorialDialog = dialog
        }
    }

    /**
     * Slides a panel to 0 to show it or up by its own height to hide it, for example to -80 for an
     * 80-pixel panel. It skips the animation when already there, and animate false makes the move
     * instant.
     */
    private fun animatePanelTranslation(visible: Boolean, animate: Boolean, target: RelativeLayout?) {
        val targetHeight = target!!.measuredHeight
        val currentY = target.translationY
        val targetY = if (visible) 0f else -targetHeight.toFloat()
        if (targetY == currentY) return
        val animator = ObjectAnimator.ofFloat(target, "translationY", currentY, targetY).apply {
            duration = if (animate) 100 else 0
        }
        animator.start()
    }

    /**
     * Always two pages, map then scene list. FragmentPagerAdapter calls getItem only when no
     * fragment with its tag exists, so each new fragment is seeded with the current lists, the
     * intent extras and the selected position. Any other position throws.
     */
    inner class SpotPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
        private val fragmentCache: HashMap<Int, MeguriBaseFragment> = HashMap()

        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            var result = fragmentCache[position]
            if (result == null) {
                when (position) {
                    0 -> result = MeguriMapFragment()
                    1 -> result = MeguriSceneListFragment()
                    else -> throw IllegalArgumentException("invalid fragment position")
                }
                result.setScenes(spotList)
                result.setPosts(eventList)
                result.arguments = extras
                result.setCenter(selectedLatLng)
            }
            fragmentCache[position] = result
            return result
        }
    }

    companion object {
        /**
         * Starts from buildIntent with no banner and zero tour ids, so onCreate takes the tag
         * path. When spot coordinates and a location are both present, the latitude, longitude and
         * scale extras are replaced with the spot's position and its distance in metres.
         */
        fun createSpotIntent(
            context: Context?,
            viewType: Int,
            title: Place,
            spot: Spot?,
            location: Location?,
        ): Intent {
            val intent = buildIntent(context, viewType, title, null, 0, 0)
            if (spot != null && location != null && spot.latitude != null && spot.longitude != null) {
                intent.putExtra("LATITUDE_DATA", spot.latitude!!.toDouble())
                intent.putExtra("LONGITUDE_DATA", spot.longitude!!.toDouble())
                intent.putExtra(
                    "SCALE_DATA",
                    CheckinUtils.distanceMeters(spot, location).toFloat()
                )
            }
            return intent
        }

        fun buildIntent(
            context: Context?,
            viewType: Int,
            title: Place,
            topBanner: String?,
            tourPlanId: Int,
            tourDate: Int,
        ): Intent {
            var topBanner = topBanner
            val intent = Intent()
            intent.setClassName(context!!, MeguriActivity::class.java.name)

            // A null or empty banner falls back to the title's banner, when it has one.
            if ((topBanner == null || topBanner.length == 0) && title.titleTopBanner != null) {
                topBanner = title.titleTopBanner!!.resourceUri
            }

            if (title.tagId != null) {
                intent.putExtra("TAG_ID_DATA", title.tagId!!.toInt())
            }
            if (title.latitude != null) {
                intent.putExtra("LATITUDE_DATA", title.latitude!!.toDouble())
            }
            if (title.longitude != null) {
                intent.putExtra("LONGITUDE_DATA", title.longitude!!.toDouble())
            }
            if (title.scale != null) {
                intent.putExtra("SCALE_DATA", title.scale!!.toFloat())
            }
            if (title.area != null) {
                intent.putExtra("AREA_DATA", title.area)
            }
            // Written even when zero; onCreate reads zero as no tour plan.
            intent.putExtra("TOUR_DATE", tourDate)
            intent.putExtra("TOUR_PLAN_ID", tourPlanId)
            intent.putExtra("meguri_view_type", viewType)
            intent.putExtra("TOP_BANNER_RESOURCE_URI_DATA", topBanner)
            return intent
        }
    }
}
