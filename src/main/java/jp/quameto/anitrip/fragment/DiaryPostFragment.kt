/*
 * Diary posting screen that shows the diary's actions as pins on a map with gestures off, along
 * with a thumbnail picked from them, tag buttons and a title. It submits the result as a
 * DiaryGroup JSON request. The action list arrives through initFromArguments and every later step
 * reads it, so it must be set before the view is built. applyDefaultShared binds the views and
 * starts the asynchronous map load, which finishes in onMapReady. MapView lifecycle calls are
 * forwarded from the fragment's own callbacks.
 */
package jp.quameto.anitrip.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import app.util3.ActionTagHelper
import app.image.loadImageWithPlaceholders
import jp.quameto.anitrip.R
import jp.quameto.anitrip.widget.VerticalScaledImageView
import app.model.Diary
import app.model.DiaryGroup
import org.json.JSONException

class DiaryPostFragment : BaseActionPostFragment() {

    @BindView(R.id.postMapView)
    @JvmField
    var mMapView: MapView? = null

    @BindView(R.id.postTitleEditText)
    @JvmField
    var mPostTitleEditText: EditText? = null

    @BindView(R.id.postTopImageView)
    @JvmField
    var mPostTopImageView: VerticalScaledImageView? = null

    /**
     * Set from the "action_array" argument; later methods dereference it with !!, so they throw if
     * it was never supplied.
     */
    private var actionArray: ArrayList<Diary>? = null
    private var unbinder: Unbinder? = null

    override fun getSubmitLabel(isShared: Boolean): String {
        return getString(if (isShared) R.string.textview_post_diary_public else R.string.textview_post_diary_private)
    }

    override fun initFromArguments(args: Bundle) {
        @Suppress("UNCHECKED_CAST")
        actionArray = args.getSerializable("action_array") as ArrayList<Diary>?
    }

    override fun applyDefaultShared(v: View) {
        // Binding comes first because the map and image views used below are ButterKnife fields.
        unbinder = ButterKnife.bind(this, v)
        super.applyDefaultShared(v)
        // MapView needs onCreate before getMapAsync; null gives it no saved state to restore.
        mMapView!!.onCreate(null)
        // The map calls onMapReady on this fragment once it is available.
        mMapView!!.getMapAsync(this)
        mMapView!!.isClickable = false

        val thumbnail = ActionTagHelper.pickThumbnail(actionArray!!)
        // Image loading is skipped when the fragment has no context.
        context?.let {
            mPostTopImageView?.loadImageWithPlaceholders(
                it, thumbnail.imageUrl, thumbnail.loadingResId, thumbnail.placeholderResId
            )
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Returns without drawing when the fragment is no longer attached by the time the map
        // arrives.
        val activity = activity ?: return
        MapsInitializer.initialize(activity.applicationContext)
        googleMap.uiSettings.setAllGesturesEnabled(false)

        // Running bounding box of the valid pins. It stays null when no action has a type, lat and
        // lng, and then the camera is left unmoved.
        var northEast: LatLng? = null
        var southWest: LatLng? = null
        for (action in actionArray!!) {
            if (action.type == null || action.lat == null || action.lng == null) {
                continue
            }
            val type = action.type
            val lat = action.lat
            val lng = action.lng
            val point = LatLng(lat, lng)
            // 0x100 のビットが立っている地点はスポットのピンで表示する
            val icon = BitmapDescriptorFactory.fromResource(
                if ((type and 0x100) > 0) R.drawable.pin_spot else R.drawable.pin_now
            )
            googleMap.addMarker(MarkerOptions().position(point).icon(icon))
            // The first point sets both corners; each later point widens them with max and min on
            // each axis.
            if (northEast == null) {
                northEast = LatLng(point.latitude, point.longitude)
                southWest = LatLng(point.latitude, point.longitude)
            } else {
                northEast = LatLng(Math.max(northEast.latitude, point.latitude), Math.max(northEast.longitude, point.longitude))
                val sw = southWest!!
                southWest = LatLng(Math.min(sw.latitude, point.latitude), Math.min(sw.longitude, point.longitude))
            }
        }
        if (northEast != null) {
            val ne = northEast
            val sw = southWest!!
            val latDiff = ne.latitude - sw.latitude
            // A latitude span under 0.0015 degrees is widened by 0.00075 on each side. For
            // example, a single pin at latitude 35.0 has latDiff 0, so the box becomes 34.99925 to
            // 35.00075.
            val marginLat = if (latDiff < 0.0015) 0.00075 else 0.0
            northEast = LatLng(ne.latitude + marginLat, ne.longitude)
            southWest = LatLng(sw.latitude - marginLat, sw.longitude)

            val lngDiff = northEast.longitude - southWest.longitude
            // Longitude works the same way: a span under 0.002 gains 0.001 on each side, so a lone
            // pin at 139.0 spans 138.999 to 139.001.
            val marginLng = if (lngDiff < 0.002) 0.001 else 0.0
            northEast = LatLng(northEast.latitude, northEast.longitude + marginLng)
            southWest = LatLng(southWest.latitude, southWest.longitude - marginLng)
            val bounds = LatLngBounds(southWest, northEast)
            // Fits the padded box into the map with 20 pixels of padding.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
        }
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_diary_post, container, false)
        applyDefaultShared(v)

        // Tags and title both come from the same action list; the title is set only when
        // buildTagSummary returns a summary.
        tags = ActionTagHelper.collectTopTags(actionArray)
        ActionTagHelper.populateTagButtons(
            mPostTagsRelativeLayout, tags, this.inflater, resources,
            sharedCheckedListener, tagClickListener
        )

        val summary = ActionTagHelper.buildTagSummary(actionArray)
        if (summary != null) {
            setTitle(summary.tagId, summary.name)
        }

        return v
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onPause() {
        mMapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The map must be destroyed before unbind, which clears mMapView; in the reverse order the
        // ?. call would do nothing.
        mMapView?.onDestroy()
        unbinder!!.unbind()
        super.onDestroyView()
    }

    @OnClick(R.id.postSubmitButtonLayout)
    fun onSubmit() {
        val post = DiaryGroup()
        // Shared fields are filled into the post and onSetup runs before the diary title and
        // leaves are added.
        fillPostData(post)
        onSetup()

        val leaves = ArrayList<Diary>()
        // Each leaf copies only the action's id; no other Diary fields are set.
        for (action in actionArray!!) {
            val leaf = Diary()
            leaf.setId(action.id)
            leaves.add(leaf)
        }

        post.title = mPostTitleEditText!!.text.toString()
        post.leaves = leaves

        try {
            val jsonObj = post.toJson()
            postRequest.sendJson("diary", jsonObj, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
