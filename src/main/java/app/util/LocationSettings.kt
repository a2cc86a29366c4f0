/*
 * Checks that Play services and the GPS provider are ready before location is used, and stores the
 * chosen accuracy and update frequency. ensureLocationReady checks Play services first and GPS
 * only after that. For whichever check fails it shows a dialog and returns false, so the caller
 * must check again after the user acts. handleLocationError turns a failed settings check into
 * either a system resolution screen or an explanatory dialog. Accuracy and frequency are saved as
 * integer ids under two keys of one private preferences file and mapped back to the enums below.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.ErrorDialogFragment
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import app.alert.AlertDialog2
import jp.quameto.anitrip.R

object LocationSettings {
    /**
     * Returns true only when Play services report SUCCESS. Any other code shows the library's
     * error dialog, if it provides one, and returns false without waiting for the user.
     */
    private fun checkPlayServices(activity: Activity): Boolean {
        val googleAPI: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val result: Int = googleAPI.isGooglePlayServicesAvailable(activity)
        return when (result) {
            ConnectionResult.SUCCESS -> true
            else -> {
                val dialog: Dialog? =
                    googleAPI.getErrorDialog(activity, result,
                        17)
                if (dialog != null) {
                    val errorFragment = ErrorDialogFragment.newInstance(dialog)
                    errorFragment.show(activity.fragmentManager, "error_dialog_fragment")
                }
                false
            }
        }
    }

    @JvmStatic
    fun ensureLocationReady(activity: Activity): Boolean {
        // Short-circuits, so the GPS dialog is never shown while Play services are unavailable.
        return checkPlayServices(activity) && ensureGpsEnabled(activity)
    }

    private fun ensureGpsEnabled(activity: Activity): Boolean {
        val enabled: Boolean = isGpsProviderEnabled(activity)
        if (!enabled) {
            // Not cancelable, so the user must choose either the button that opens location
            // settings or the cancel button that does nothing.
            val dialog: AlertDialog2 = AlertDialog2.AlertDialogBuilder(activity)
                .setMessage(R.string.dialog_message_gps)
                .setPositiveButton(R.string.dialog_message_gps_ok
                ) { dialog, i ->
                    onEnableGpsClick(activity, dialog, i)
                }
                .setNegativeButton(android.R.string.cancel,
                    { dialog, i -> onDialogCancel(dialog, i) })
                .setCancelable(false)
                .create()
            dialog.show()
        }
        // Returns the state read before the dialog appeared. Turning GPS on in settings does not
        // change this call's result, so the caller has to check again later.
        return enabled
    }

    private fun onEnableGpsClick(activity: Activity, dialog: DialogInterface, which: Int) {
        openLocationSettings(activity)
    }

    private fun onDialogCancel(dialog: DialogInterface, which: Int) {
        // NOP
    }

    @JvmStatic
    @Synchronized
    fun getAccuracy(context: Context): LocationAccuracy {
        // Synchronized on the object together with the other preference methods. A stored id that
        // no constant matches falls back to High through fromId.
        val pref: SharedPreferences = context.getSharedPreferences("setting_pref",
            Activity.MODE_PRIVATE)
        return LocationAccuracy.fromId(pref.getInt(
            "gps_accuracy", LocationAccuracy.High.id))
    }

    @JvmStatic
    @Synchronized
    fun getFrequency(context: Context): LocationFrequency {
        val pref: SharedPreferences = context.getSharedPreferences("setting_pref",
            Activity.MODE_PRIVATE)
        // Unlike accuracy, a stored id with no match makes fromId throw, so setFrequency must only
        // be given ids 0 to 2.
        return LocationFrequency.fromId(pref.getInt(
            "gps_frequency", LocationFrequency.High.id))
    }

    @JvmStatic
    fun handleLocationError(activity: Activity, e: Exception) {
        // Expects e to be an ApiException. Status codes other than the two handled below are
        // ignored without any message.
        when ((e as ApiException).statusCode) {
            ConnectionResult.RESOLUTION_REQUIRED -> {
                try {
                    val rae: ResolvableApiException = e as ResolvableApiException
                    // The outcome arrives in the activity's onActivityResult with request code 19.
                    // If the launch fails, the exception is only printed.
                    rae.startResolutionForResult(activity, 19)
                } catch (sie: IntentSender.SendIntentException) {
                    sie.printStackTrace()
                }
            }
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                // The settings cannot be fixed from here, so the user only gets a troubleshooting
                // message whose OK button does nothing.
                AlertDialog2.AlertDialogBuilder(activity)
                    .setMessage(activity.getString(R.string.dialog_message_gps_troubleshooting))
                    .setNeutralButton(android.R.string.ok,
                        { dialog, i -> onErrorDialogOk(dialog, i) })
                    .setCancelable(false)
                    .create()
                    .show()
            }
        }
    }

    private fun onErrorDialogOk(dialog: DialogInterface, which: Int) {
        // NOP
    }

    private fun isGpsProviderEnabled(activity: Activity): Boolean {
        val locationManager: LocationManager =
            activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val enabled: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        return enabled
    }

    private fun openLocationSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    @Synchronized
    fun setAccuracy(context: Context, accuracy: Int) {
        val pref: SharedPreferences = context.getSharedPreferences("setting_pref",
            Activity.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        // Stores the raw int without checking it. apply() writes asynchronously, so a write
        // failure is not reported to the caller.
        editor.putInt("gps_accuracy", accuracy)
        editor.apply()
    }

    @Synchronized
    fun setFrequency(context: Context, frequency: Int) {
        val pref: SharedPreferences = context.getSharedPreferences("setting_pref",
            Activity.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putInt("gps_frequency", frequency)
        editor.apply()
    }

    /**
     * id is the value saved in preferences, and priority is the LocationRequest priority constant
     * it maps to.
     */
    enum class LocationAccuracy constructor(val id: Int, val priority: Int) {

        High(0, LocationRequest.PRIORITY_HIGH_ACCURACY),
        Balance(1, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        companion object {
            fun fromId(id: Int): LocationAccuracy {
                for (accuracy: LocationAccuracy in values()) {
                    if (accuracy.id == id) {
                        return accuracy
                    }
                }
                // Falls back to the first constant, so for example fromId(5) returns High.
                return values()[0]
            }
        }
    }

    /**
     * id is the saved value and intervalMillis is the update interval; for example Balance is
     * saved as 1 and means 5000 ms.
     */
    enum class LocationFrequency constructor(val id: Int, val intervalMillis: Long) {

        High(0, 1000L),
        Balance(1, 5000L),
        Low(2, 15000L);

        companion object {
            fun fromId(id: Int): LocationFrequency {
                for (freq: LocationFrequency in values()) {
                    if (freq.id == id) {
                        return freq
                    }
                }
                // For example fromId(5) throws here instead of falling back.
                throw IllegalArgumentException("no such frequency")
            }
        }
    }
}
