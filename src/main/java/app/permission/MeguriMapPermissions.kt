/*
 * Extension functions that gate MeguriMapFragment's location feature behind the fine and coarse
 * location permissions. requestLocationPermission either enables location at once or asks the
 * system, and the fragment must forward its permission result to onRequestPermissionsResult, which
 * enables location on a grant or ends the screen without GPS.
 */
package app.permission

import android.Manifest

import jp.quameto.anitrip.fragment.MeguriMapFragment

import permissions.dispatcher.PermissionUtils

/**
 * 権限の結果取得.
 */
internal fun MeguriMapFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Only results carrying REQUEST_LOCATION (2) are handled; any other request code is ignored
    // here.
    when (requestCode) {
        REQUEST_LOCATION -> {
            // verifyPermissions is true only when every entry in grantResults is granted.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                // Permission was granted
                enableMyLocation()
            } else {
                // Both outcomes, "do not ask again" or a plain denial, lead to the same
                // finishWithoutGps call.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *LOCATION_PERMISSIONS)) {
                    // Permission denied with checking "Do not ask again".
                    finishWithoutGps()
                } else {
                    // Permission denied
                    finishWithoutGps()
                }
            }
        }
    }
}

/**
 * GPSの権限を確認する.
 */
internal fun MeguriMapFragment.requestLocationPermission() {
  val activity = requireActivity()
  // すでに許可されている
  if (PermissionUtils.hasSelfPermissions(activity, *LOCATION_PERMISSIONS)) {
    // すでに許可していて動作できる場合
    enableMyLocation()
  } else {
    requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION)
  }
}

/** 位置情報の権限チェックリスト. */
private val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION)

/** GPSのパーミッションをリクエストしたときに使用. */
private const val REQUEST_LOCATION = 2
