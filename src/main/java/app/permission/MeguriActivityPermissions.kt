package app.permission

import android.Manifest

import androidx.core.app.ActivityCompat

import jp.quameto.anitrip.activity.MeguriActivity

import permissions.dispatcher.PermissionUtils

/**
 * 位置情報の権限を確認する. Granted starts the location (with the tutorial); otherwise it is
 * requested and the answer comes back through handlePermissionResult.
 */
fun checkPermissions(activity: MeguriActivity) {
    if (PermissionUtils.hasSelfPermissions(activity, *LOCATION_PERMISSIONS)) {
        activity.startLocationWithTutorial()
    } else {
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_LOCATION)
    }
}

/**
 * 権限の結果取得. Request codes other than REQUEST_LOCATION are ignored.
 */
fun handlePermissionResult(activity: MeguriActivity, requestCode: Int, grantResults: IntArray) {
    if (requestCode != REQUEST_LOCATION) {
        return
    }
    if (PermissionUtils.verifyPermissions(*grantResults)) {
        activity.startLocationWithTutorial()
    } else {
        activity.onLocationPermissionDenied()
    }
}

/** 位置情報の権限チェックリスト. */
private val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION)

/** 位置情報のパーミッションをリクエストしたときに使用. */
private const val REQUEST_LOCATION = 8
