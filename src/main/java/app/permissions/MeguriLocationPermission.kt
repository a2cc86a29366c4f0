package app.permissions

import android.Manifest
import androidx.core.app.ActivityCompat
import jp.quameto.anitrip.activity.MeguriActivity
import permissions.dispatcher.PermissionUtils

/**
 * The pilgrimage map's location permission, asked the way PermissionsDispatcher asks it: with the
 * permission held the map starts at once, otherwise it is requested and the answer comes back
 * through handlePermissionResult.
 */
private const val REQUEST_LOCATION = 5

private val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION
)

fun checkPermissions(activity: MeguriActivity) {
    if (PermissionUtils.hasSelfPermissions(activity, *LOCATION_PERMISSIONS)) {
        activity.startLocationWithTutorial()
    } else {
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_LOCATION)
    }
}

/** Results for any other request code are left alone. */
fun handlePermissionResult(activity: MeguriActivity, requestCode: Int, grantResults: IntArray) {
    if (requestCode != REQUEST_LOCATION) return
    if (PermissionUtils.verifyPermissions(*grantResults)) {
        activity.startLocationWithTutorial()
    } else {
        activity.onLocationPermissionDenied()
    }
}
