package app.permission

import android.Manifest

import androidx.core.app.ActivityCompat

import jp.quameto.anitrip.activity.QrCodeReaderActivity

import permissions.dispatcher.PermissionUtils

/**
 * カメラの権限を確認する. Granted opens the camera; otherwise it is requested and the answer comes
 * back through handlePermissionResult.
 */
fun checkPermissions(activity: QrCodeReaderActivity) {
    if (PermissionUtils.hasSelfPermissions(activity, *CAMERA_PERMISSIONS)) {
        activity.openCamera()
    } else {
        ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CAMERA)
    }
}

/**
 * 権限の結果取得. Request codes other than REQUEST_CAMERA are ignored.
 */
fun handlePermissionResult(activity: QrCodeReaderActivity, requestCode: Int, grantResults: IntArray) {
    if (requestCode != REQUEST_CAMERA) {
        return
    }
    if (PermissionUtils.verifyPermissions(*grantResults)) {
        activity.openCamera()
    } else {
        activity.showCameraDisabledDialog()
    }
}

/** カメラの権限チェックリスト. */
private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

/** カメラのパーミッションをリクエストしたときに使用. */
private const val REQUEST_CAMERA = 9
