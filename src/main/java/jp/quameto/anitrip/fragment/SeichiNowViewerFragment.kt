/*
 * Displays one action (a Diary) in a viewer. onCreateView first binds any Diary passed under
 * "key_action", then invalidate requests "action/<id>" through loaderHelper. The callback binds
 * the first parsed entry of "data" again, or reports a deletion when the list is empty or the load
 * fails. bindAction2 fills the header image, spot texts and address, stores latLng and picks one
 * of two MapViews by hasBit100 and hasBit2, then onMapReady centres whichever map was requested on
 * latLng. A coach mark follows the first successful load until its first-run flag is saved, and
 * pending requests are cancelled in onDestroyView.
 */
package jp.quameto.anitrip.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import factory.LoaderFactory
import app.image.loadImageWithPlaceholders
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Diary
import app.user.AnalyticsEvents
import app.util.LanguageGroup
import app.util3.ViewUtils
import butterknife.BindView
import com.android.volley.Request
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.TranslucentScaleActivity
import jp.quameto.anitrip.widget.VerticalScaledImageView
import org.json.JSONObject
import uk.co.deanwild.materialshowcaseview.IShowcaseListener
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

/**
 * 聖地ビューワーフラグメント
 */
class SeichiNowViewerFragment : ViewerBaseFragment(), OnMapReadyCallback {

    /**
     * Returned as-is by endpoint.
     */
    private val actionKey = "action"

    /**
     * Assigned in bindAction2 before getMapAsync is called, so onMapReady can read it. It is left
     * unchanged when a later Diary has no coordinates.
     */
    private var latLng: LatLng? = null

    @JvmField
    @BindView(R.id.headerImageView)
    var mHeaderImage: VerticalScaledImageView? = null

    @JvmField
    @BindView(R.id.userIconImageView)
    var mUserIconImageView: ImageView? = null

    @JvmField
    @BindView(R.id.checkInAndImageLayout)
    var mCheckInAndImageLayout: LinearLayout? = null

    @JvmField
    @BindView(R.id.mapView)
    var mMapView: MapView? = null

    @JvmField
    @BindView(R.id.noGpsView)
    var mNoGPSView: ImageView? = null

    @JvmField
    @BindView(R.id.squareMapView)
    var mSquareMapView: MapView? = null

    @JvmField
    @BindView(R.id.squareNoGpsView)
    var mSquareNoGPSView: ImageView? = null

    @JvmField
    @BindView(R.id.addressLayout)
    var mAddressLayout: LinearLayout? = null

    @JvmField
    @BindView(R.id.addressTextView)
    var mAddressText: TextView? = null

    @JvmField
    @BindView(R.id.spotImageView)
    var mSpotImageView: VerticalScaledImageView? = null

    @JvmField
    @BindView(R.id.spotNameTextView)
    var mSpotNameText: TextView? = null

    @JvmField
    @BindView(R.id.spotDescriptionTextView)
    var mSpotDescriptionText: TextView? = null

    override val layoutId: Int
        get() = R.layout.fragment_seichi_now_viewer

    override val endpoint: String
        get() = actionKey

    /**
     * One helper per fragment: its listener is registered in onCreateView and its requests are
     * cancelled in onDestroyView.
     */
    private val loaderHelper: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private val loaderCallback: LoaderHelper.LoaderCallback = object : LoaderHelper.LoaderCallback {
        override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?,
                               result: JSONObject) {
            // A response can arrive after the fragment is detached, and bindAction2 dereferences
            // activity with !!, so nothing is bound then.
            if (activity == null) {
                return
            }
            val jsonArray = result.optJSONArray("data")
            // A missing or empty "data" array is reported as a deletion, not as an error.
            if (jsonArray == null || jsonArray.length() == 0) {
                listener?.onDeleted()
                return
            }

            val actions = Diary.parseList(jsonArray)
            // Only the first parsed Diary is shown; any further entries are ignored.
            val action = actions[0]
            val type = action.type

            // The same choice is made in onCreateView: spotName when hasBit100 holds for the type,
            // comment otherwise.
            if (hasBit100(type)) {
                listener?.onActionError(action.spotName)
            } else {
                listener?.onActionError(action.comment)
            }
            bindAction2(action)
            showCoachMark() //　アクションの準備が終わったらコーチマークを表示する
        }

        override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?,
                             error: Exception) {
            // Every load error is reported to the listener as a deletion.
            listener?.onDeleted()
        }
    }

    /**
     * hasBit2 is checked first, so a type for which both checks hold uses thumbnailUri.
     * spotImageUri is used only when hasBit100 alone holds, and null is returned otherwise.
     */
    private fun resolveImageUri(action: Diary): String? {
        val type = action.type
        return when {
            hasBit2(type) -> action.thumbnailUri
            hasBit100(type) -> action.spotImageUri
            else -> null
        }
    }

    /**
     * Passed as "IMAGE_URI" when the header is tapped, so a tap before any bind sends null.
     */
    private var imageUri: String? = null

    private fun requestAction(actionId: Int) {
        // For example, actionId 42 gives the path "action/42".
        val path = "action/$actionId"
        // ロケールの言語グループを指定する
        val param = "lng_type=${LanguageGroup.getLocaleGroup()}"
        // The result arrives in loaderCallback, which onCreateView registers before the first
        // call.
        loaderHelper.get(path, param)
    }

    /**
     * アクションをイメージに染み付けたり、写真やマップの表示を切り替えます。
     * @param diary アクションのデータ
     */
    private fun bindAction2(diary: Diary) {
        val type = diary.type
        imageUri = resolveImageUri(diary)
        // Callers reach this only while attached, because activity is dereferenced with !!.
        mHeaderImage?.loadImageWithPlaceholders(activity!!, imageUri, R.drawable.loading_action_thumbnail_large, R.drawable.noimage_action_thumbnail_large)
        bindAction(diary)

        // spot_name & spot_description & spot
        val isFamous = hasBit100(type)
        // Without hasBit100 both spot texts are hidden. With it, they get their text and are then
        // set VISIBLE again below.
        val visible = if (isFamous) {
            ViewUtils.setTextAndVisibility(mSpotNameText, diary.spotName, true)
            ViewUtils.setTextAndVisibility(mSpotDescriptionText, diary.spotDescription, true)
            View.VISIBLE
        } else {
            View.GONE
        }

        mSpotNameText!!.visibility = visible
        mSpotDescriptionText!!.visibility = visible

        // address
        var addressVisible = View.GONE
        val address = diary.address
        // A null or empty address hides the whole address layout and leaves the old text in
        // mAddressText.
        if (address != null && address.isNotEmpty()) {
            ViewUtils.setTextAndVisibility(mAddressText, diary.address, true)     // address_text
            addressVisible = View.VISIBLE
        }
        mAddressLayout!!.visibility = addressVisible     // address_layout

        // latLng
        if (diary.lat != null && diary.lng != null) {
            latLng = LatLng(diary.lat.toDouble(), diary.lng.toDouble())
        }

        // アクションの種類でマップの表示を切り替え
        if (hasBit100(type) && hasBit2(type)) {
            // squareMapView
            mSquareMapView!!.onCreate(null)
            // onMapReady runs later and reads the latLng stored just above.
            mSquareMapView!!.getMapAsync(this)
            mSquareMapView!!.isClickable = false
            mCheckInAndImageLayout!!.visibility = View.VISIBLE
            // Without coordinates the map is replaced by the no-GPS image.
            mSquareMapView!!.visibility = if (latLng != null) View.VISIBLE else View.GONE
            mSquareNoGPSView!!.visibility = if (latLng != null) View.GONE else View.VISIBLE
            mMapView!!.visibility = View.GONE
            mNoGPSView!!.visibility = View.GONE

            mSpotImageView?.loadImageWithPlaceholders(activity!!, diary.spotImageUri, R.drawable.loading_spot_large, R.drawable.noimage_spot_large)
        } else {
            // MapView
            mMapView!!.onCreate(null)
            mMapView!!.getMapAsync(this)
            mMapView!!.isClickable = false
            mCheckInAndImageLayout!!.visibility = View.GONE
            mMapView!!.visibility = if (latLng != null) View.VISIBLE else View.GONE
            mNoGPSView!!.visibility = if (latLng != null) View.GONE else View.VISIBLE

        }
    }

    /**
     * Saves the first-run flag once the showcase is displayed, which makes showCoachMark return
     * early from then on.
     */
    class ShowcaseListener : IShowcaseListener {

        override fun onShowcaseDismissed(materialShowcaseView: MaterialShowcaseView) {
        }

        override fun onShowcaseDisplayed(materialShowcaseView: MaterialShowcaseView) {
            ButaimeguriApplication.saveFirstFlag("first_flag_seichinow_viewer", true)
        }

    }

    /**
     * コーチマークの表示をします。初回表示時のみ有効です。
     */
    private fun showCoachMark() {
        // A true flag means the coach mark was already displayed.
        if (ButaimeguriApplication.getFirstFlag("first_flag_seichinow_viewer")) {
            return
        }
        MaterialShowcaseView.Builder(activity)
                .renderOverNavigationBar()
                .setTarget(mUserIconImageView)
                .setDismissOnTouch(true)
                .setContentText(R.string.coach_mark_user_page_viewer)
                .setMaskColour(resources.getColor(R.color.translucent_black_30))
                .setListener(ShowcaseListener())
                .show()
    }

    /**
     * Each call issues a new request. Because onCreateView binds the passed-in Diary first, the
     * server copy replaces it when it arrives.
     */
    override fun invalidate() {
        requestAction(actionId)
    }

    /**
     * Called for whichever MapView bindAction2 last passed this callback to, and again on every
     * bind.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        if (activity == null) {
            return
        }
        MapsInitializer.initialize(activity!!.applicationContext)
        // Disabling gestures together with isClickable = false keeps the map static.
        googleMap.uiSettings.setAllGesturesEnabled(false)
        val latLng = this.latLng
        if (latLng != null) {
            // Centres at zoom 14 with a marker. Without coordinates the camera is left where it
            // is.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
            googleMap.addMarker(MarkerOptions()
                    .position(latLng))
        }
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
    }

    // region Lifecycles

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Registered before invalidate below issues the first request.
        loaderHelper.setListener(loaderCallback)

        mHeaderImage!!.setOnClickListener {
            AnalyticsEvents.tapSeichinowImage().send()
            val intent = Intent()
            intent.setClassName(activity!!.packageName, TranslucentScaleActivity::class.java.name)
            intent.putExtra("IMAGE_URI", imageUri)
            activity!!.startActivity(intent)
        }
        val arguments = arguments
        if (arguments != null) {
            // A Diary passed in arguments is shown right away, before the network response.
            val action = arguments.getSerializable("key_action") as Diary?
            if (action != null) {
                val type = action.type
                listener?.onActionError(if (hasBit100(type)) action.spotName else action.comment)
                bindAction2(action)
            }
        }
        invalidate()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Only mSquareMapView receives these lifecycle calls.
        mSquareMapView?.onResume()
    }

    override fun onPause() {
        mSquareMapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mSquareMapView?.onDestroy()
        // Cancels outstanding requests from invalidate as the views are torn down.
        loaderHelper.cancelAll()
        super.onDestroyView()
    }

}
