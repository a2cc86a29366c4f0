package app.permission

import android.Manifest

import jp.quameto.anitrip.fragment.SeichiNowCameraFragment

import permissions.dispatcher.PermissionUtils

/**
 * カメラの権限を確認する. Granted opens the camera; otherwise it is requested and the answer comes
 * back through onRequestPermissionsResult.
 */
fun SeichiNowCameraFragment.checkPermissions() {
    if (PermissionUtils.hasSelfPermissions(requireContext(), *CAMERA_PERMISSIONS)) {
        openCamera()
    } else {
        requestPermissions(CAMERA_PERMISSIONS, REQUEST_CAMERA)
    }
}

/**
 * 権限の結果取得. Request codes other than REQUEST_CAMERA are ignored.
 */
fun SeichiNowCameraFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode != REQUEST_CAMERA) {
        return
    }
    if (PermissionUtils.verifyPermissions(*grantResults)) {
        openCamera()
    } else {
        showCameraDisabledDialog()
    }
}

/** カメラの権限チェックリスト. */
private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

/** カメラのパーミッションをリクエストしたときに使用. */
private const val REQUEST_CAMERA = 9
