/*
 * Extension functions that gate SearchNearSpotListFragment's location lookup behind fine and
 * coarse location permissions. requestLocationPermission starts the location service at once when
 * both are held, or asks the system with request code 6. The fragment then forwards the answer to
 * onRequestPermissionsResult, which starts the service on a grant or calls onNoGpsPermission.
 */
package app.permission

import android.Manifest

import jp.quameto.anitrip.fragment.SearchNearSpotListFragment

import permissions.dispatcher.PermissionUtils

/**
 * 権限リクエストの結果を処理する.
 */
fun SearchNearSpotListFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  when (requestCode) {
    REQUEST_LOCATION -> {
      // The location service starts only when every requested permission was granted.
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        startLocationService()
      } else {
        // A permanent denial and a plain denial are handled the same way.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *LOCATION_PERMISSIONS)) {
          onNoGpsPermission()
        } else {
          onNoGpsPermission()
        }
      }
    }
  }
}

/**
 * 必要な権限をリクエスト.
 */
fun SearchNearSpotListFragment.requestLocationPermission() {
    val activity = requireActivity()
    if (PermissionUtils.hasSelfPermissions(activity, *LOCATION_PERMISSIONS)) {
        startLocationService()
    } else {
        // The answer arrives later through the fragment's result callback, not as a return value.
        requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION)
    }
}

/** 位置情報の権限チェックリスト. */
private val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION
)

/** GPSのパーミッションをリクエストしたときに使用. */
private const val REQUEST_LOCATION = 6
