/*
 * Composes and sends a photo post from the launch arguments: the item and spot ids, the image
 * path, GPS coordinates and the AR item and title ids that were used. It also shows the image and
 * a fixed map preview, and requests suggested tags. The fields filled by initFromArguments are
 * read later by the view setup, the tag request, the map callback and submitPost. In onCreateView
 * the fragment registers itself as a weak listener and starts the "searchtag" request, and the
 * reply comes back through onSuccess or onError, which draw the tag buttons. Whether mLatLng is
 * null decides whether the map is set up and driven through the lifecycle, whether the GPS
 * checkbox can be used, and whether submitting asks for confirmation first.
 */
package jp.quameto.anitrip.fragment

import app.user.AnalyticsEvents
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.android.volley.Request
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import app.alert.AlertDialog2
import factory.LoaderFactory
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.Diary
import app.model.Tag
import org.json.JSONException
import org.json.JSONObject
import app.util3.ActionTagHelper
import app.util3.ViewUtils
import app.util.LanguageGroup
import app.util.Logger
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections

class SeichiNowPostFragment : BaseActionPostFragment(), LoaderHelper.LoaderCallback {
    private var mItemId: Int? = null
    /**
     * Keeps the item_id exactly as it came in the arguments, because mItemId may later be replaced
     * by the first used AR item id; submitPost compares the two.
     */
    private var mSpotArId: Int? = null
    private var mMyArTitleId: Int? = null
    private var mSpotId: Int? = null
    private var mImageUrl: String? = null
    private var mLatLng: LatLng? = null
    private var unbinder: Unbinder? = null
    @JvmField
    @BindView(R.id.postTopImageView)
    var mPostTopImageView: ImageView? = null
    @JvmField
    @BindView(R.id.selectGpsCheckBox)
    var mGpsCheckBox: CheckBox? = null
    @JvmField
    @BindView(R.id.postMapView)
    var mPostMapView: MapView? = null
    @JvmField
    @BindView(R.id.postNoGpsView)
    var mPostNoGpsImageView: ImageView? = null
    @JvmField
    @BindView(R.id.postMapErrorLinearLayout)
    var mPostMapErrorLayout: LinearLayout? = null
    private val loaderHelper: LoaderHelper = LoaderFactory.getFactory().defaultLoaderHelper
    private var usedMyArItemIds: ArrayList<Long?> = ArrayList()
    /**
     * First entry of usedMyArItemIds, or null when no AR item was used; submitPost uses it to pick
     * the analytics branch.
     */
    private var usedMyArItemId: Int? = null
    /**
     * Builds a query such as spotId=5 with itemId and latLng null, which gives
     * "spotId=5&lng_type=<group>". Each present value adds a key and a trailing "&". The language
     * group is always appended last, and the query is sent as a "searchtag" GET.
     */
    private fun addSearchTag(spotId: Int?, itemId: Int?, latLng: LatLng?): Boolean {
        val query = StringBuilder()
                .append(if (spotId != null) "spotId=" + spotId + "&" else "")
                .append(if (itemId != null) "arId=" + itemId + "&" else "")
                .append(if (latLng != null) "latitude=" + latLng.latitude + "&longitude=" + latLng.longitude + "&" else "")
                .append("lng_type=" + LanguageGroup.getLocaleGroup().toInt())
                .toString()
        if (query.isNullOrEmpty()) {
            return false
        }
        loaderHelper.get("searchtag", query)
        return true
    }

    private fun logState() {
        Logger.verbose(TAG, "mItemId:" + mItemId)
        Logger.verbose(TAG, "mTitleTagId:" + titleId)
        Logger.verbose(TAG, "mSpotId:" + mSpotId)
        Logger.verbose(TAG, "mImageUrl:" + mImageUrl)
        Logger.verbose(TAG, "mLatLng:" + mLatLng)
    }

    /**
     * Coordinates are attached only when they exist and the GPS box is still checked. An image
     * path that is present and non-empty is sent as a file upload; otherwise only JSON is sent. If
     * toJson throws, nothing is sent and no analytics event fires, but dbWriteHistoryData still
     * runs.
     */
    private fun submitPost() {
        val data = Diary()
        fillPostData(data)
        onSetup()
        // 地点データを付与する
        if (mLatLng != null) {
            // 位置情報選択のチェックがはいっている場合は位置情報を付与
            if (mGpsCheckBox!!.isChecked) {
                data.lat = mLatLng!!.latitude
                data.lng = mLatLng!!.longitude
            }
        }

        // ARアイテムIDを登録する
        data.setItemIds(usedMyArItemIds)

        // ポスト
        try {
            val actionParams = data.toJson()

            if (mImageUrl != null && mImageUrl!!.isNotEmpty()) {
                postRequest.sendFile("action", actionParams, mImageUrl!!, true)
            } else {
                postRequest.sendJson("action", actionParams, true)
            }

            // イベントトラッキング
            Logger.verbose(TAG, "mSpotArId:" + mSpotArId + " mItemId:" + mItemId)
            // A spot_id of 0 was already turned into null by initFromArguments, so this branch
            // needs a real positive spot.
            if (mSpotId != null && mSpotId!! > 0) {
                if (usedMyArItemId == null) {
                    AnalyticsEvents.spotCameraSendPicture(null, null, mSpotId!!,
                            !mGpsCheckBox!!.isChecked, mLatLng == null,
                            mPostSharedSwitch.isChecked).send()
                } else {
                    // True when the AR item that was used is the same one the spot supplied.
                    // Example: item_id 12 with used ids [12] gives mSpotArId 12 and mItemId 12, so
                    // the fixed id -231 is sent. With used ids [34], the values 12 and 34 differ,
                    // and 34 is sent.
                    if (mSpotArId != null && mItemId == mSpotArId) {
                        AnalyticsEvents.spotCameraSendPicture(-231, mMyArTitleId, mSpotId!!,
                                !mGpsCheckBox!!.isChecked, mLatLng == null,
                                mPostSharedSwitch.isChecked).send()
                    } else {
                        AnalyticsEvents.spotCameraSendPicture(mItemId, mMyArTitleId, mSpotId!!,
                                !mGpsCheckBox!!.isChecked, mLatLng == null,
                                mPostSharedSwitch.isChecked).send()
                    }
                }
            } else {
                AnalyticsEvents.cameraSendPicture(mItemId, mMyArTitleId, !mGpsCheckBox!!.isChecked,
                        mLatLng == null, mPostSharedSwitch.isChecked).send()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ButaimeguriApplication.getDataHolder().dbWriteHistoryData()
    }

    /**
     * Picks the submit button text from the flag: true gives the public-post string, false gives
     * the private one.
     */
    override fun getSubmitLabel(`is`: Boolean): String {
        return if (`is`) {
            getString(R.string.textview_post_photo_public)
        } else {
            getString(R.string.textview_post_photo_private)
        }
    }

    /**
     * getLong returns 0 for a missing key, so 0 is treated as "absent" and stored as null. NaN
     * defaults mean that coordinates are set only when both latitude and longitude are present.
     */
    override fun initFromArguments(bundle: Bundle) {
        mItemId = bundle.getLong("item_id").toInt()
        mSpotId = bundle.getLong("spot_id").toInt()
        if (mItemId == 0) mItemId = null
        if (mSpotId == 0) mSpotId = null
        mSpotArId = mItemId
        mImageUrl = bundle.getString("photo_image", null)
        val lat = bundle.getDouble("gps_latitude", Double.NaN)
        val lng = bundle.getDouble("gps_longitude", Double.NaN)
        if (!lat.isNaN() && !lng.isNaN()) {
            mLatLng = LatLng(lat, lng)
        }

        // 使用したARをセットする
        val used_my_ar_item_ids = bundle.getSerializable("used_my_ar_item_ids") as ArrayList<Long?>?
        if (used_my_ar_item_ids != null) {
            usedMyArItemIds = used_my_ar_item_ids
            if (!usedMyArItemIds.isEmpty()) {
                // Overrides the argument item id with the first used AR item. mSpotArId keeps the
                // original so the two can still be told apart.
                usedMyArItemId = usedMyArItemIds[0]!!.toInt()
                mItemId = usedMyArItemId
            }
        }

        // 掲載素材テーマも使用したARをセットする
        val used_my_ar_title_ids = bundle.getSerializable("used_my_ar_title_ids") as ArrayList<*>?
        if (used_my_ar_title_ids != null) {
            if (!used_my_ar_title_ids.isEmpty()) {
                // Casting through Number accepts whatever boxed numeric type the list holds before
                // converting it to Int.
                mMyArTitleId = (used_my_ar_title_ids[0] as Number?)!!.toInt()
            }
        }

        // ログ状態を出力
        logState()
    }

    /**
     * Views are bound first, because everything below dereferences the bound fields with !!. The
     * photo is decoded and fitted to a 16:9 box that is as wide as the screen; for example, a
     * width of 1080 gives a height of 607.5, which is truncated to 607. Without coordinates, the
     * checkbox is forced off and disabled, so submitPost can never attach a location.
     */
    protected override fun applyDefaultShared(rootView: View) {
        // view injection
        unbinder = ButterKnife.bind(this, rootView)
        super.applyDefaultShared(rootView)

        // image
        if (mImageUrl != null) {
            val imageFile = File(mImageUrl)
            if (imageFile.exists()) {
                val bmp =
                        BitmapFactory.decodeFile(imageFile.absolutePath)
                mPostTopImageView!!.setImageBitmap(bmp)
                val srcWidth = ViewUtils.getScreenWidth(activity)
                val srcHeight = srcWidth * 9f / 16f
                ViewUtils.fitImageAspect(srcWidth, srcHeight.toInt(), mPostTopImageView)
            } else {
                Logger.error(TAG, "ImageFile does not exist")
            }
        } else {
            Logger.error(TAG, "bundle does not contain Image File Path!")
        }

        // map/location
        if (mLatLng != null) {
            // The map is created with a null state bundle. getMapAsync later calls onMapReady, and
            // the checkbox listener swaps between the map and the no-GPS image.
            mPostMapView!!.onCreate(null)
            mPostMapView!!.getMapAsync(this)
            mPostMapView!!.setClickable(false)
            mGpsCheckBox!!.setOnCheckedChangeListener { _, isChecked ->
                mPostMapView!!.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
                mPostNoGpsImageView!!.setVisibility(if (isChecked) View.GONE else View.VISIBLE)
            }
        } else {
            mGpsCheckBox!!.isChecked = false
            mGpsCheckBox!!.isEnabled = false
            mPostMapView!!.setVisibility(View.GONE)
            mPostMapErrorLayout!!.setVisibility(View.VISIBLE)
        }
    }

    /**
     * When the tag request fails, buttons are drawn from whatever tags already holds.
     */
    override fun onError(loader: NetworkLoader<*>, request: Request<JSONObject?>?, error: Exception) {
        ActionTagHelper.populateTagButtons(mPostTagsRelativeLayout, tags, inflater, resources,
                sharedCheckedListener, tagClickListener)
    }

    /**
     * A title tag in the reply replaces the current title. Tags are sorted with the score
     * comparator and then reversed, so the order is the reverse of the comparator's. Each tag with
     * a score of 100 or more starts selected, so 100 is selected and 99 is not. The buttons are
     * redrawn even when the reply has no "tags".
     */
    override fun onSuccess(loader: NetworkLoader<*>, req: Request<JSONObject?>?, res: JSONObject) {
        val dataObject = res.getJSONObject("data")
        val titleTag = Tag()
        if (dataObject.has("titletag")) {
            titleTag.parseJson(dataObject.getJSONObject("titletag"))
            applyTitle(titleTag.id, titleTag.name, true)
        }
        if (dataObject.has("tags")) {
            tags = Tag.parseList(dataObject.getJSONArray("tags"))
            try {
                if (tags != null && (tags as ArrayList<Tag>).size > 1) {
                    Collections.sort((tags as ArrayList<Tag>?)!!, Tag.TagScoreComparator())
                    Collections.reverse(tags as MutableList<Tag>)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (tags != null) {
                for (tag in tags!!) {
                    val selected = tag.score >= 100
                    tag.isSelected = selected
                }
            }
        }
        ActionTagHelper.populateTagButtons(mPostTagsRelativeLayout, tags, inflater,
                resources,
                sharedCheckedListener, tagClickListener)
    }

    /**
     * Returns early when the fragment is detached or has no coordinates. The preview is fixed: all
     * gestures are off, zoom is 16, and the marker is the spot pin for a positive spot id or the
     * "now" pin otherwise.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        val activity = getActivity() ?: return
        val latLng = mLatLng ?: return
        MapsInitializer.initialize(activity.getApplicationContext())
        val settings = googleMap.uiSettings
        settings.setAllGesturesEnabled(false)
        val isSpot = mSpotId != null && mSpotId!! > 0
        val markerBmp = BitmapDescriptorFactory.fromResource(if (isSpot) R.drawable.pin_spot else R.drawable.pin_now)
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
        googleMap.addMarker(MarkerOptions().position(latLng).icon(markerBmp))
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
    }

    /**
     * The weak listener and the callback are set before addSearchTag so the reply can reach
     * onSuccess or onError. applyDefaultShared binds the inflated root before any tag buttons are
     * drawn.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        loaderHelper.setWeakListener(WeakReference(this))
        loaderHelper.setCallback(ActivityLoaderHelper(requireActivity(), TAG))
        val root: View = inflater.inflate(R.layout.fragment_seichi_now_post, container, false)
        applyDefaultShared(root)
        if (!addSearchTag(mSpotId, mItemId, mLatLng)) {
            ActionTagHelper.populateTagButtons(mPostTagsRelativeLayout, tags, this.inflater,
                    resources,
                    sharedCheckedListener, tagClickListener)
        }
        return root
    }

    override fun onResume() {
        super.onResume()
        // MapView lifecycle calls are passed on only when mLatLng is set, because only then was
        // onCreate called on it in applyDefaultShared.
        if (mLatLng != null) mPostMapView?.onResume()
    }

    override fun onPause() {
        if (mLatLng != null) mPostMapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed before the views are unbound, while mPostMapView is still the bound
        // view.
        if (mLatLng != null) mPostMapView?.onDestroy()
        unbinder!!.unbind()
        super.onDestroyView()
    }

    /**
     * Without coordinates, the user must confirm before posting; cancel does nothing, and yes runs
     * the same submitPost as the GPS path.
     */
    @OnClick(R.id.postSubmitButtonLayout)
    fun onSubmit() {
        val context = activity ?: return
        if (mLatLng == null) {
            AlertDialog2.AlertDialogBuilder(context)
                    .setMessage(R.string.alert_post_nogps)
                    .setPositiveButton(android.R.string.yes) { _, _ -> submitPost() }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> }
                    .create().show()
        } else {
            submitPost()
        }
    }

    companion object {
        private val TAG = SeichiNowPostFragment::class.java.simpleName
    }
}
