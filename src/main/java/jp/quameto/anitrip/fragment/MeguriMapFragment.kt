/*
 * Shows a Google map with spot pins and user action (diary) pins, five filter toggles that show or
 * hide pin groups, and a panel for the current event. onCreateView reads the launch arguments,
 * starts the map and calls loadSpotInfo on the host MeguriActivity. Once onMapReady creates the
 * SpotMarkerManager, the other map methods can draw. After that, spot and event lists pushed in by
 * the host through setScenes and setPosts are redrawn at once. Two network loaders run separately:
 * one fetches actions that become pins, the other fetches events for a selection dialog whose
 * result comes back through onActivityResult.
 */
package jp.quameto.anitrip.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.core.content.ContextCompat

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnCheckedChanged
import butterknife.OnClick
import butterknife.Unbinder

import com.android.volley.Request
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

import factory.LoaderFactory

import app.dialog.EventListDialogFragment
import app.image.loadImageCrossFade
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Diary
import app.model.Event
import app.model.Spot
import app.permission.MeguriBaseFragment
import app.permission.hasPermissions
import app.permission.onRequestPermissionsResult
import app.permission.requestLocationPermission
import app.user.SpotMarkerManager
import app.util.DateUtils
import app.util.LanguageGroup
import app.util.Logger
import app.util.ToastUtils
import app.util3.CheckinUtils
import app.util3.FilterToggleHelper
import app.util3.MapHelper
import app.util3.SceneProgressUtils
import marker.PinStyle

import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.MeguriActivity
import jp.quameto.anitrip.activity.WebViewActivity

import org.json.JSONObject

import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

public class MeguriMapFragment : MeguriBaseFragment() {
    /**
     * A host activity that implements this gets spots of type 1 or 3 when their marker is tapped;
     * otherwise the tap is ignored for those types.
     */
    interface OnSpotClickListener {
        fun onSpotSelected(spot: Spot?)
    }

    @BindView(R.id.toggleButtonScenePin)
    @JvmField
    var mScenePinToggleButton: ToggleButton? = null
    @BindView(R.id.toggleButtonQRPin)
    @JvmField
    var mQRPinToggleButton: ToggleButton? = null
    @BindView(R.id.toggleButtonFacilityPin)
    @JvmField
    var mFacilityPinToggleButton: ToggleButton? = null
    @BindView(R.id.toggleButtonActionPin)
    @JvmField
    var mActionPinToggleButton: ToggleButton? = null
    @BindView(R.id.toggleButtonThumbnail)
    @JvmField
    var mThumbnailToggleButton: ToggleButton? = null
    @BindView(R.id.currentEventLinearLayout)
    @JvmField
    var mCurrentEventLinearLayout: LinearLayout? = null

    /**
     * The action and event loaders are separate helpers, so each has its own listener and progress
     * callback and can be cancelled on its own in onDestroy.
     */
    private val mActionLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private val mEventLoader: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private var mActionArray: ArrayList<Diary>? = null
    private var mSpotArray: ArrayList<Spot>? = null
    private var mEventArray: ArrayList<Event>? = null
    /**
     * mTagId, mTourPlanId and mTourDate come from the fragment arguments and decide which event
     * query onClickEventInSession sends; 0 means unset.
     */
    private var mTagId: Int = 0
    private var mTourPlanId: Int = 0
    private var mTourDate: Int = 0
    /**
     * A center set through setCenter or setTarget before the view exists takes priority over the
     * argument coordinates in onCreateView.
     */
    private var mCenterLatLng: LatLng? = null
    /**
     * Id of the event shown in the panel; it is passed to the event dialog and used to pick the
     * matching checked-in scene.
     */
    private var mCurrentEventId: Int = 0
    /**
     * Stays null until onMapReady, so every drawing path checks for it or runs only after the map
     * is ready.
     */
    private var mMapPinRenderer: SpotMarkerManager? = null
    /**
     * Holds a copy of the last location given to setLocation; onDestroy sets the reference itself
     * to null, so setLocation and the my-position button must not run after that.
     */
    private var mLocation: AtomicReference<Location>? = AtomicReference<Location>(null)
    private var mGoogleMap: GoogleMap? = null
    private var mUnbinder: Unbinder? = null

    /**
     * These listeners wrap the private handlers as fixed objects, so the same instances are
     * registered with the map and the loaders.
     */
    private val mMapReadyCallback = OnMapReadyCallback { onMapReady(it) }
    private val mMarkerClickListener = GoogleMap.OnMarkerClickListener { onMarkerClick(it) }
    private val mCameraChangeListener = GoogleMap.OnCameraIdleListener { onCameraZoomChanged() }
    private val mActionLoaderCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onError(task: NetworkLoader<*>, req: Request<JSONObject>?, error: Exception) {
            Logger.error("MeguriMapFragment", error.toString())
        }

        override fun onSuccess(task: NetworkLoader<*>, req: Request<JSONObject>?, obj: JSONObject) {
            // A missing "data" array gives optJSONArray null, which is passed on to
            // Diary.parseList as is.
            val list = obj.optJSONArray("data")
            mActionArray = app.model.Diary.parseList(list)
            // Each success replaces the whole action list, and drawActionPins removes the old
            // action pins before drawing, so repeated loads do not stack markers.
            drawActionPins()
        }
    }
    private val mEventLoaderCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onError(task: NetworkLoader<*>, req: Request<JSONObject>?, error: Exception) {
            Logger.error("MeguriMapFragment", error.toString())
        }

        override fun onSuccess(task: NetworkLoader<*>, req: Request<JSONObject>?, obj: JSONObject) {
            val list = app.model.Event.parseList(obj.optJSONArray("data"))
            // An empty or null event list only shows a "no data" toast and opens no dialog.
            list?.takeIf { it.isNotEmpty() } ?: run {
                context?.let { ToastUtils.showShortToast(it, R.string.toast_common_nodata) }
                return
            }
            val bundle = app.dialog.EventListDialogFragment.createArguments(list, mCurrentEventId)
            // The dialog result comes back through onActivityResult with REQUEST_CODE_SHOW_EVENTS
            // and is handled by handleEventResult.
            showDialogForResult(app.dialog.EventListDialogFragment::class.java, bundle, REQUEST_CODE_SHOW_EVENTS, "")
        }
    }

    /**
     * Keeps only the checked-in scenes from mEventArray and shows the one that indexOfScene picks
     * for mCurrentEventId; with none, the panel is hidden.
     */
    override fun clearRoutes() {
        val scenes = app.util3.SceneProgressUtils.filterCheckedInScenes(mEventArray)
        scenes?.takeIf { it.isNotEmpty() } ?: run {
            showCurrentEvent(null)
            return
        }
        val index = app.util3.SceneProgressUtils.indexOfScene(scenes, mCurrentEventId)
        showCurrentEvent(scenes[index])
    }

    /**
     * Clears all four action pin styles first, then adds two markers per diary through addSpot
     * with the flag false and then true; only the first gets thumbnail images, loaded from the URL
     * given by spotName.
     */
    private fun drawActionPins() {
        // Before onMapReady there is no renderer, so nothing is drawn; a later refreshMapContents
        // redraws.
        val mpr = mMapPinRenderer ?: return
        mpr.removeByType(PinStyle.PIN_ACTION)
        mpr.removeByType(PinStyle.PIN_ACTION_SMALL)
        mpr.removeByType(PinStyle.THUMBNAIL_WITH_PIN_ACTION)
        mpr.removeByType(PinStyle.THUMBNAIL_WITH_PIN_ACTION_SMALL)
        // The return comes after the removal, so a null action list still clears the old action
        // pins.
        val actions = mActionArray ?: return

        val count = actions.size
        for (i in 0 until count) {
            val diary = actions[i]
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_4444
            val pin = mpr.addSpot(diary, false)
            if (null != pin) {
                val url = app.user.SpotMarkerManager.spotName(diary)
                mpr.loadMarkerImage(pin, url, PinStyle.THUMBNAIL_WITH_PIN_ACTION)
                mpr.loadMarkerImage(pin, url, PinStyle.THUMBNAIL_WITH_PIN_ACTION_SMALL)
                mpr.loadMarkerImage(pin, url, PinStyle.THUMBNAIL_WITH_PIN_ACTION)
                mpr.loadMarkerImage(pin, url, PinStyle.THUMBNAIL_WITH_PIN_ACTION_SMALL)
            }
            mpr.addSpot(diary, true)
        }
    }

    /**
     * Does nothing without an activity; otherwise it clears the map and redraws spot pins and then
     * action pins from the current lists.
     */
    private fun refreshMapContents() {
        activity ?: return
        resetMapLayers()
        drawSpotPins()
        drawActionPins()
    }

    /**
     * For each spot, adds a marker with addItem(spot, true) and gives it four icons, one per style
     * from the four combinations of the last two forKind flags. It then adds a second marker with
     * addItem(spot, false) that gets both images and the same icons.
     */
    private fun drawSpotPins() {
        val spots = mSpotArray
        val mpr = mMapPinRenderer
        if (null == spots || null == mpr) {
            return
        }
        val count = spots.size
        for (i in 0 until count) {
            val spot = spots[i]
            val pin = mpr.addItem(spot, true)
            if (null != pin) {
                val pinThumb = PinStyle.forKind(spot.type.toInt(), true, false, false)
                val pinThumbSmall = PinStyle.forKind(spot.type.toInt(), true, false, true)
                val pinThumbWithAction = PinStyle.forKind(spot.type.toInt(), true, true, false)
                val pinThumbWithActionSmall = PinStyle.forKind(spot.type.toInt(), true, true, true)
                // If forKind returns null for any of the four styles of the spot's type, the whole
                // spot is skipped, including its second marker; the first marker already added
                // stays without icons.
                if (null == pinThumb || null == pinThumbWithAction || null == pinThumbSmall || null == pinThumbWithActionSmall) {
                    continue
                }
                val name = CheckinUtils.getDisplayText(spot, pinThumb)
                val nameAction = CheckinUtils.getDisplayText(spot, pinThumbSmall)
                val name2 = CheckinUtils.getDisplayText(spot, pinThumbWithAction)
                val name2Action = CheckinUtils.getDisplayText(spot, pinThumbWithActionSmall)
                mpr.loadMarkerIcon(pin, name, pinThumb)
                mpr.loadMarkerIcon(pin, nameAction, pinThumbSmall)
                mpr.loadMarkerIcon(pin, name2, pinThumbWithAction)
                mpr.loadMarkerIcon(pin, name2Action, pinThumbWithActionSmall)
                // The second marker reuses the display texts and styles worked out for the first,
                // so both show the same labels.
                val pin2 = mpr.addItem(spot, false)
                if (null != pin2) {
                    val spotName = SpotMarkerManager.itemName(spot)
                    val spotPinThumb = PinStyle.forKind(spot.type.toInt(), false, false, false)
                    val spotPinThumbSmall = PinStyle.forKind(spot.type.toInt(), false, false, true)
                    val spotPinThumbWithAction = PinStyle.forKind(spot.type.toInt(), false, true, false)
                    val spotPinThumbWithActionSmall = PinStyle.forKind(spot.type.toInt(), false, true, true)
                    // Here too one missing style skips the rest of this spot.
                    if (null == spotPinThumb || null == spotPinThumbSmall || null == spotPinThumbWithAction || null == spotPinThumbWithActionSmall) {
                        continue
                    }
                    mpr.loadMarkerImage(pin2, spotName, spotPinThumb)
                    mpr.loadMarkerImage(pin2, spotName, spotPinThumbSmall)
                    mpr.loadMarkerImage(pin2, spotName, spotPinThumbWithAction)
                    mpr.loadMarkerImage(pin2, spotName, spotPinThumbWithActionSmall)
                    mpr.loadMarkerIcon(pin2, name, pinThumb)
                    mpr.loadMarkerIcon(pin2, nameAction, pinThumbSmall)
                    mpr.loadMarkerIcon(pin2, name2, pinThumbWithAction)
                    mpr.loadMarkerIcon(pin2, name2Action, pinThumbWithActionSmall)
                }
            }
        }
    }

    /**
     * Maps a map marker back to its Spot: the renderer's item gives an index, which is compared
     * with each spot id in a linear search; the first match wins. Returns null when the renderer
     * or list is missing or no id matches.
     */
    private fun findSpotByMarker(marker: Marker): Spot? {
        val mpr = mMapPinRenderer
        val spots = mSpotArray
        if (null != mpr && null != spots) {
            val markerItem = mpr.findMarker(marker)
                    ?: return null
            val index = markerItem.index

            for (i in spots.indices) {
                if (spots[i].id == index) {
                    return spots[i]
                }
            }
        }
        return null
    }

    /**
     * Runs when the camera stops moving. Below zoom 16 the renderer switches to small markers, so
     * zoom 15.5 gives small pins and 16.0 gives full-size ones.
     */
    private fun onCameraZoomChanged() {
        val position = mGoogleMap!!.cameraPosition ?: return
        Logger.verbose("MeguriMapFragment", "camera Zoom:" + position.zoom)
        mMapPinRenderer!!.setSmallMarkers(position.zoom < 16.0f)
    }

    /**
     * Order matters here: the renderer must exist before listeners fire and before
     * refreshMapContents draws. The action fetch starts only if its filter was restored as
     * checked. The location layer is enabled only when permission is already held.
     */
    protected fun onMapReady(googleMap: GoogleMap) {
        Logger.verbose("MeguriMapFragment", "onMapReady")
        mGoogleMap = googleMap
        mMapPinRenderer = SpotMarkerManager(googleMap, this.resources)
        googleMap.setOnCameraIdleListener(mCameraChangeListener)
        googleMap.setOnMarkerClickListener(mMarkerClickListener)
        if (mActionPinToggleButton!!.isChecked) {
            sendActionLog(false)
        }
        refreshMapContents()
        val context = this.context ?: return
        if (context.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            enableMyLocation()
        }
    }

    /**
     * Always returns true, which tells Google Maps the click is handled, so its default camera
     * move and info window are suppressed. Type 1 and 3 spots go to the host listener, type 2
     * opens spotUri in a web view, and other types do nothing.
     */
    private fun onMarkerClick(marker: Marker?): Boolean {
        val marker = marker ?: return true
        mMapPinRenderer ?: return true

        val spot = findSpotByMarker(marker)
        if (null != spot && null != spot.type) {
            val type = spot.type
            if (type == 1 || type == 3) {
                (activity as? OnSpotClickListener)?.onSpotSelected(spot)
            } else if (type == 2) {
                val url = spot.spotUri
                WebViewActivity.start(activity!!, url)
            }
        }
        return true
    }

    /**
     * Turns on the map's my-location layer only when the host is a MeguriActivity, the map is
     * ready and fine or coarse location is granted; one of the two is enough.
     */
    fun enableMyLocation() {
        (activity as? MeguriActivity)?.let {
            if (mGoogleMap == null) {
                return
            }
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            mGoogleMap!!.setMyLocationEnabled(true)
        }
    }

    /**
     * Shows the GPS permission toast and closes the host activity; with no activity attached it
     * does nothing.
     */
    fun finishWithoutGps() {
        activity?.let {
            ToastUtils.showShortToast(it, R.string.toast_request_gps_permission)
            it.finish()
        }
    }

    /**
     * Only RESULT_OK results are handled, and only the event dialog's request code is acted on;
     * others are passed to super and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_SHOW_EVENTS -> handleEventResult(data)
        }
    }

    /**
     * Despite the name, this starts a background action fetch without a progress indicator.
     */
    override fun clearSpots() {
        sendActionLog(false)
    }

    /**
     * Despite the name, this asks for location permission.
     */
    override fun clearMarkers() {
        requestLocationPermission()
    }

    /**
     * Moves the camera and stores a new LatLng built from the given center's coordinates as
     * mCenterLatLng.
     */
    override fun setTarget(center: LatLng) {
        MapHelper.moveToLatLng(mGoogleMap, center)
        mCenterLatLng = LatLng(center.latitude, center.longitude)
    }

    override fun setCenter(center: LatLng?) {
        mCenterLatLng = center
    }

    /**
     * Stores a copy made with the Location copy constructor, so later changes to the caller's
     * object do not affect the stored position.
     */
    override fun setLocation(location: Location) {
        val loc = Location(location)
        mLocation!!.set(loc)
    }

    /**
     * Replacing the event list right away re-selects which scene the current-event panel shows.
     */
    override fun setPosts(posts: ArrayList<Event>?) {
        mEventArray = posts
        clearRoutes()
    }

    override fun setScenes(scenes: ArrayList<Spot>?) {
        mSpotArray = scenes
        notifyAdapterChanged()
    }

    override fun notifyAdapterChanged() {
        refreshMapContents()
    }

    /**
     * Animates to the last stored location; if setLocation has not run yet, the press does
     * nothing.
     */
    @OnClick(R.id.buttonMapMyPosition)
    fun onCameraControlToMyPosition() {
        mLocation!!.get()?.let {
            val update = CameraUpdateFactory.newLatLng(LatLng(it.latitude, it.longitude))
            mGoogleMap!!.animateCamera(update)
        }
    }

    /**
     * A tag id takes priority; the tour plan branch needs both plan id and date to be non-zero.
     * With neither set, the query stays null and is passed to the loader as such. For example,
     * mTagId 5 gives "Tag_id=5&type=2&lng_type=..." followed by the language query string.
     */
    @OnClick(R.id.currentEventLinearLayout)
    fun onClickEventInSession() {
        var query: String? = null
        when {
            mTagId != 0 -> {
                query = "Tag_id=" + mTagId +
                        "&type=2" +
                        "&lng_type=" + LanguageGroup.getLocaleGroup().toInt() +
                        "&" + LanguageGroup.buildQueryString()
            }
            mTourPlanId != 0 && mTourDate != 0 -> {
                query = "TourPlan_id=" + mTourPlanId +
                        "&tourdate=" + mTourDate +
                        "&type=2" +
                        "&lng_type=" + LanguageGroup.getLocaleGroup().toInt() +
                        "&" + LanguageGroup.buildQueryString()
            }
        }
        mEventLoader.get("event", query)
    }

    /**
     * Bound to the same button id as onCameraControlToMyPosition, so one press reaches both
     * handlers.
     */
    @OnClick(R.id.buttonMapMyPosition)
    fun onCameraControl(view: ImageButton?) {
        MapHelper.moveToMyLocation(mGoogleMap, view!!)
    }

    /**
     * Forwards the result to the permission helper extension, which decides what a grant or a
     * denial leads to.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Views are bound first because the toggle buttons are read further down. Map setup comes
     * after the loaders get their listeners, so a fast onMapReady can already fetch actions.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_meguri_map, container, false)
        mUnbinder = ButterKnife.bind(this, view)

        mEventLoader.setListener(mEventLoaderCallback)
        mEventLoader.setCallback(ActivityLoaderHelper(activity!!, "MeguriMapFragment"))
        mActionLoader.setListener(mActionLoaderCallback)

        val extra = arguments
        // NaN marks a missing argument; any of the three being NaN selects the fallback branch
        // below.
        var latitudeData = java.lang.Double.NaN
        var longitudeData = java.lang.Double.NaN
        var scaleData = Float.NaN
        if (extra != null) {
            latitudeData = extra.getDouble("LATITUDE_DATA", java.lang.Double.NaN)
            longitudeData = extra.getDouble("LONGITUDE_DATA", java.lang.Double.NaN)
            scaleData = extra.getFloat("SCALE_DATA", Float.NaN)
            mTagId = extra.getInt("TAG_ID_DATA", 0)
            mTourPlanId = extra.getInt("TOUR_PLAN_ID", 0)
            mTourDate = extra.getInt("TOUR_DATE", 0)
            mCurrentEventId = extra.getInt("EVENT_DATA", 0)
        }
        val latLng: LatLng?
        val zoom: Double
        // With all three values present, for example 35.0, 139.0 and scale 15, the map opens at
        // that point, or at mCenterLatLng if set, at zoom 15.0. Otherwise latLng is null and 150.0
        // is passed.
        if (!java.lang.Float.isNaN(scaleData) && !java.lang.Double.isNaN(latitudeData) && !java.lang.Double.isNaN(longitudeData)) {
            latLng = mCenterLatLng ?: LatLng(latitudeData, longitudeData)
            zoom = scaleData.toDouble()
        } else {
            latLng = null
            zoom = 150.0
        }
        MapHelper.setupMap(activity!!, this, latLng, zoom, mMapReadyCallback)

        // Restoring the filter states happens before onMapReady reads the action toggle to decide
        // whether to fetch actions.
        FilterToggleHelper.restoreFilterState(mScenePinToggleButton!!)
        FilterToggleHelper.restoreFilterState(mQRPinToggleButton!!)
        FilterToggleHelper.restoreFilterState(mFacilityPinToggleButton!!)
        FilterToggleHelper.restoreFilterState(mActionPinToggleButton!!)
        FilterToggleHelper.restoreFilterState(mThumbnailToggleButton!!)
        (activity as MeguriActivity).loadSpotInfo()
        return view
    }

    /**
     * Cancelling both loaders keeps their callbacks from drawing or showing dialogs after the
     * fragment is gone; the map and spot list are then cleared.
     */
    override fun onDestroy() {
        mActionLoader.cancelAll()
        mEventLoader.cancelAll()
        resetMapLayers()
        mSpotArray?.clear()
        mLocation = null
        super.onDestroy()
    }

    /**
     * ButterKnife's unbind sets the bound view fields back to null, which is why the visibility
     * and panel code check them for null.
     */
    override fun onDestroyView() {
        mUnbinder!!.unbind()
        super.onDestroyView()
    }

    /**
     * Does nothing until all views are bound and the renderer exists. For the three-state pin
     * buttons the checked value comes from toggleSceneButton, not from the event. isThumbnail is
     * the inverse of the thumbnail toggle. The type numbers map scene to 1, QR to 3, facility to 2
     * and action to 0, the same numbers onMarkerClick uses.
     */
    @OnCheckedChanged(R.id.toggleButtonThumbnail, R.id.toggleButtonScenePin, R.id.toggleButtonQRPin, R.id.toggleButtonFacilityPin, R.id.toggleButtonActionPin)
    fun onMarkerVisibilityChanged(buttonView: ToggleButton?, isChecked: Boolean) {
        var isChecked = isChecked
        val mpr = mMapPinRenderer
        if (null == buttonView || null == mThumbnailToggleButton || null == mScenePinToggleButton
                || null == mQRPinToggleButton || null == mFacilityPinToggleButton || null == mActionPinToggleButton || null == mpr) {
            return
        }
        if (FilterToggleHelper.isPinButton(buttonView)) {
            isChecked = toggleSceneButton(buttonView)
        }
        FilterToggleHelper.animateFilterToggle(buttonView)
        val isThumbnail = !mThumbnailToggleButton!!.isChecked
        when (buttonView.id) {
            R.id.toggleButtonScenePin -> {
                // In filter state two, the last argument true is passed; otherwise it is null.
                if (FilterToggleHelper.isFilterStateTwo(mScenePinToggleButton!!)) {
                    mpr.updateVisibility(isChecked, isThumbnail, 1, null, true)
                } else {
                    mpr.updateVisibility(isChecked, isThumbnail, 1, null, null)
                }
            }
            R.id.toggleButtonQRPin -> {
                if (FilterToggleHelper.isFilterStateTwo(mQRPinToggleButton!!)) {
                    mpr.updateVisibility(isChecked, isThumbnail, 3, null, true)
                } else {
                    mpr.updateVisibility(isChecked, isThumbnail, 3, null, null)
                }
            }
            R.id.toggleButtonFacilityPin -> {
                mpr.updateVisibility(isChecked, isThumbnail, 2, null, null)
            }
            R.id.toggleButtonActionPin -> {
                mpr.updateVisibility(isChecked, isThumbnail, 0, null, null)
                // Checking the action filter fetches actions again with a progress indicator;
                // unchecking only hides them.
                if (isChecked) {
                    sendActionLog(true)
                }
            }
            // The thumbnail toggle reapplies every group that is currently shown. Scene and QR
            // groups in state two pass false as the last argument, and groups that are off are
            // left alone.
            R.id.toggleButtonThumbnail -> {
                if (FilterToggleHelper.isFilterStateOn(mScenePinToggleButton!!)) {
                    mpr.updateVisibilityAll(isChecked, 1, null, null)
                } else if (FilterToggleHelper.isFilterStateTwo(mScenePinToggleButton!!)) {
                    mpr.updateVisibilityAll(isChecked, 1, null, false)
                }
                if (mFacilityPinToggleButton!!.isChecked) {
                    mpr.updateVisibilityAll(isChecked, 2, null, null)
                }
                if (mActionPinToggleButton!!.isChecked) {
                    mpr.updateVisibilityAll(isChecked, 0, null, null)
                }
                if (FilterToggleHelper.isFilterStateOn(mQRPinToggleButton!!)) {
                    mpr.updateVisibilityAll(isChecked, 3, null, null)
                } else if (FilterToggleHelper.isFilterStateTwo(mQRPinToggleButton!!)) {
                    mpr.updateVisibilityAll(isChecked, 3, null, false)
                }
            }
        }
    }

    /**
     * Selects the checked-in scene that indexOfScene picks for the id the dialog returned, 0 if it
     * is absent. Unlike clearRoutes, an empty scene list leaves the panel as it is.
     */
    private fun handleEventResult(data: Intent?) {
        data ?: return
        val selectedId = data.getIntExtra("RESULT_EVENT_ID", 0)
        val scenes = app.util3.SceneProgressUtils.filterCheckedInScenes(mEventArray)
        scenes?.takeIf { it.isNotEmpty() } ?: return
        val index = app.util3.SceneProgressUtils.indexOfScene(scenes, selectedId)
        showCurrentEvent(scenes[index])
    }

    /**
     * The query carries the current user's id, type 2, today's date from DateUtils.formatDate and
     * the locale group number, for example "User_id=42&type=2&local_date=...&lng_type=1".
     */
    private fun sendActionLog(showProgress: Boolean) {
        val now = Calendar.getInstance()
        val todaysDate = app.util.DateUtils.formatDate(now)

        val lang = LanguageGroup.getLocaleGroup()
        val query = "User_id=" + ButaimeguriApplication.getCurrentUser().id +
                "&type=" + 2 +
                "&local_date=" + todaysDate +
                "&lng_type=" + lang.toInt()

        // A progress helper is set only for user-started fetches; otherwise the callback is set to
        // null. With no activity, the previous callback is kept.
        if (null != activity) {
            val helper = if (showProgress) ActivityLoaderHelper(activity!!, "MeguriMapFragment") else null
            mActionLoader.setCallback(helper)
        }
        mActionLoader.get("action", query)
    }

    /**
     * Stops any camera movement and removes all markers. Action pin visibility is then set again
     * from the current toggles, so pins redrawn next follow the filter.
     */
    private fun resetMapLayers() {
        MapHelper.stopCamera(mGoogleMap)
        val mpr = mMapPinRenderer ?: return
        mpr.clear()
        if (null != mThumbnailToggleButton && null != mActionPinToggleButton) {
            mpr.updateVisibility(mActionPinToggleButton!!.isChecked,
                    !mThumbnailToggleButton!!.isChecked, 0, null, null)
        }
    }

    /**
     * A null event makes the panel INVISIBLE, which keeps its layout space. A non-null event
     * becomes mCurrentEventId, so the next event dialog preselects it.
     */
    private fun showCurrentEvent(event: app.model.Event?) {
        val activity = activity ?: return
        mCurrentEventLinearLayout ?: return
        mCurrentEventLinearLayout!!.visibility = if (null == event) View.INVISIBLE else View.VISIBLE
        event ?: return
        mCurrentEventId = event.id.toInt()
        val count = app.util3.SceneProgressUtils.formatScenes(resources, event)
        val icon = event.iconUri
        val imageView = mCurrentEventLinearLayout!!.findViewById(R.id.currentEventIconImageView) as ImageView
        val titleTextView = mCurrentEventLinearLayout!!.findViewById(R.id.currentEventTitleTextView) as TextView
        val progressTextView = mCurrentEventLinearLayout!!.findViewById(R.id.currentEventProgressCountTextView) as TextView
        // The icon view is removed from layout with GONE when the event has no iconUri.
        imageView.visibility = if (icon == null) View.GONE else View.VISIBLE
        imageView.loadImageCrossFade(activity, icon)
        titleTextView.text = event.title
        progressTextView.text = count
    }

    // Cycles the filter state 0 -> 1 -> 2 -> 0; only state 1 leaves the button checked.
    private fun toggleSceneButton(buttonView: ToggleButton): Boolean {
        var isChecked: Boolean
        var nextState: Int
        // The button must already carry an Int tag under TAG_FILTER_STATE; a missing tag makes
        // this cast throw.
        val state = buttonView.getTag(R.id.TAG_FILTER_STATE) as Int
        when (state) {
            0 -> {
                isChecked = true
                nextState = 1
            }
            1 -> {
                isChecked = false
                nextState = 2
            }
            else -> {
                isChecked = false
                nextState = 0
            }
        }
        buttonView.isChecked = isChecked
        buttonView.setTag(R.id.TAG_FILTER_STATE, nextState)
        Logger.verbose("MeguriMapFragment", "SceneButton CheckedChange : $isChecked")
        return isChecked
    }

    companion object {
        /**
         * Request code that marks results coming from the event list dialog.
         */
        private const val REQUEST_CODE_SHOW_EVENTS = 985224
    }
}
