/*
 * Shows and edits app settings: four on/off toggles kept as boolean fields, plus GPS frequency and
 * accuracy kept by LocationSettings. The toggles are read from ButaimeguriApplication when the
 * fragment is constructed, and all but save_photo_location are read again when the view is
 * created. Each toggle click flips its field, writes it back and redraws through
 * updateSettingViews. Each GPS button opens a BaseOnClickDialogFragment with a string array; the
 * chosen position comes back in onChoiceSelected, keyed by request code, and is stored before a
 * redraw. updateSettingViews relies on the ButterKnife bindings, so it only works between
 * onCreateView and onDestroyView.
 */
package jp.quameto.anitrip.fragment.userpage

import android.Manifest
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import app.util.LocationSettings
import app.util.Logger

import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.fragment.BaseFragment

import app.dialog.BaseOnClickDialogFragment

/**
 * Also acts as the choice listener for the GPS dialogs it opens, which report back through
 * onChoiceSelected.
 */
class AppSettingFragment : BaseFragment(), BaseOnClickDialogFragment.ChoiceListener {
    private var unbinder: Unbinder? = null
    /**
     * These view fields stay null until ButterKnife.bind runs in onCreateView, and unbind clears
     * them again, so the !! uses in updateSettingViews need a live view.
     */
    @JvmField @BindView(R.id.settingSavePhotoLocationImageView) var mSavePhotoLocationImageView: ImageView? = null
    @JvmField @BindView(R.id.settingPrivateImageView) var mPrivateImageView: ImageView? = null
    @JvmField @BindView(R.id.settingPushNotificationImageView) var mPushNotificationImageView: ImageView? = null
    @JvmField @BindView(R.id.settingCheckinNotificationImageView) var mCheckinNotificationImageView: ImageView? = null
    @JvmField @BindView(R.id.settingGpsAccuracyTextView) var mGpsAccuracyTextView: TextView? = null
    @JvmField @BindView(R.id.settingGpsFrequencyTextView) var mGpsFrequencyTextView: TextView? = null

    /**
     * These are in-memory copies of the stored settings; each click writes the new value straight
     * back, so the stored value and the field stay equal after a toggle.
     */
    private var defaultShared: Boolean = false
    private var savePhotoLocation: Boolean = false
    private var pushNotification: Boolean = false
    private var checkinNotification: Boolean = false
    /**
     * This is a field initializer because registerForActivityResult must be called before the
     * fragment is created; a later launch reuses this registration.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { onPermissionResult(it) }

    /**
     * save_photo_location falls back to false when nothing is stored, and this is the only place
     * it is read from storage.
     */
    init {
        defaultShared = ButaimeguriApplication.isSettingEnabled("default_shared")
        savePhotoLocation = ButaimeguriApplication.getSettingBoolean("save_photo_location", false)
        pushNotification = ButaimeguriApplication.isNotificationAccepted()
        checkinNotification = ButaimeguriApplication.isSettingEnabled("checkin_notification")
    }

    /**
     * One handler serves all four toggle buttons and dispatches on the view id; an unknown id
     * returns before the redraw.
     */
    @OnClick(R.id.settingSavePhotoLocationButton, R.id.settingPrivateButton, R.id.settingPushNotificationButton, R.id.settingCheckinNotificationButton)
    fun onCheckTypeClick(button: Button) {
        when (button.id) {
            R.id.settingPrivateButton -> {
                defaultShared = !defaultShared
                // 端末の状態を保存
                ButaimeguriApplication.saveSettingBoolean("default_shared", defaultShared)
            }

            R.id.settingSavePhotoLocationButton -> {
                savePhotoLocation = !savePhotoLocation
                ButaimeguriApplication.saveSettingBoolean("save_photo_location", savePhotoLocation)
            }
            R.id.settingPushNotificationButton -> {
                // Turning push notifications on also asks for POST_NOTIFICATIONS on API 33 and
                // above; turning them off asks nothing, and the answer does not change
                // pushNotification.
                pushNotification = !pushNotification
                ButaimeguriApplication.setNotificationEnabled(pushNotification)
                if (pushNotification && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
            R.id.settingCheckinNotificationButton -> {
                checkinNotification = !checkinNotification
                ButaimeguriApplication.saveSettingBoolean("checkin_notification", checkinNotification)
            }
            else -> return
        }
        // Runs after every handled toggle so the check image matches the new field value.
        updateSettingViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_app_setting_top, container, false)
        unbinder = ButterKnife.bind(this, view)

        // Re-reading here makes each new view show the stored values instead of the ones from
        // construction; savePhotoLocation keeps its value from init or from the last click.
        defaultShared = ButaimeguriApplication.isSettingEnabled("default_shared")
        pushNotification = ButaimeguriApplication.isNotificationAccepted()
        checkinNotification = ButaimeguriApplication.isSettingEnabled("checkin_notification")

        updateSettingViews()
        return view
    }

    override fun onDestroyView() {
        // unbinder is set only in onCreateView, so this assumes the view was created.
        unbinder!!.unbind()
        super.onDestroyView()
    }

    private fun updateSettingViews() {
        // Does nothing while the fragment is detached, because LocationSettings needs the activity
        // as its context.
        activity?.let { activity ->
            val resource = resources
            val items = resource.getStringArray(R.array.app_setting_gps_frequency)
            val items2 = resource.getStringArray(R.array.app_setting_gps_accuracy)
            // The stored ids are used directly as indexes into the string arrays, so each id must
            // be a valid position; for example, frequency id 2 shows items[2].
            val frequency = LocationSettings.getFrequency(activity).id
            val accuracy = LocationSettings.getAccuracy(activity).id

            // Both drawables are fetched on each redraw and shared by the four image views.
            val on: Drawable = resource.getDrawable(R.drawable.check_on)
            val off: Drawable = resource.getDrawable(R.drawable.check_off)
            mPrivateImageView!!.setImageDrawable(if (this.defaultShared) on else off)
            mSavePhotoLocationImageView!!.setImageDrawable(if (this.savePhotoLocation) on else off)
            mCheckinNotificationImageView!!.setImageDrawable(if (this.checkinNotification) on else off)
            mPushNotificationImageView!!.setImageDrawable(if (this.pushNotification) on else off)
            mGpsFrequencyTextView!!.setText(items[frequency])
            mGpsAccuracyTextView!!.setText(items2[accuracy])
        }
    }

    /**
     * Picks the option array and the request code; the request code is all onChoiceSelected has to
     * tell the two dialogs apart.
     */
    @OnClick(R.id.settingGpsFrequencyButton, R.id.settingGpsAccuracyButton)
    fun onGpsTypeClick(button: Button) {
        val items: Array<String>
        val requestCode: Int
        when (button.id) {
            R.id.settingGpsFrequencyButton -> {
                items = resources.getStringArray(R.array.app_setting_gps_frequency)
                requestCode = REQUEST_GPS_FREQUENCY
            }
            R.id.settingGpsAccuracyButton -> {
                items = resources.getStringArray(R.array.app_setting_gps_accuracy)
                requestCode = REQUEST_GPS_ACCURACY
            }
            else -> throw UnsupportedOperationException("Unknown button is clicked.")
        }
        val arg = BaseOnClickDialogFragment.makeArgs(items)
        showDialogForResult(BaseOnClickDialogFragment::class.java, arg, requestCode, "")
    }

    /**
     * item is the position chosen in the dialog's array. Unknown request codes are ignored, and
     * nothing happens while detached.
     */
    override fun onChoiceSelected(requestCode: Int, fragment: BaseOnClickDialogFragment, item: Int) {
        activity?.let { activity ->
            when (requestCode) {
                REQUEST_GPS_FREQUENCY -> {
                    // The dialog position is mapped through fromId to the stored id. For
                    // example, position 1 stores the id of the second frequency entry.
                    LocationSettings.setFrequency(activity, LocationSettings.LocationFrequency.fromId(item).id)
                    Logger.verbose("AppSettingFragment", "Frequency:" + LocationSettings.getFrequency(activity).name)
                    updateSettingViews()
                }
                REQUEST_GPS_ACCURACY -> {
                    // Accuracy uses the same position-to-id mapping through fromId as frequency.
                    LocationSettings.setAccuracy(activity, LocationSettings.LocationAccuracy.fromId(item).id)
                    Logger.verbose("AppSettingFragment", "Accuracy:" + LocationSettings.getAccuracy(activity).name)
                    updateSettingViews()
                }
            }
        }
    }

    // The permission result is not used.
    private fun onPermissionResult(isGranted: Boolean?) {
    }

    companion object {
        /**
         * The two codes differ so the same dialog class can serve both settings.
         */
        private const val REQUEST_GPS_ACCURACY = 37681
        private const val REQUEST_GPS_FREQUENCY = 37682
    }
}
