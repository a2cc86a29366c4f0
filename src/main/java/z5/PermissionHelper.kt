package z5

import android.Manifest
import androidx.core.app.ActivityCompat
import jp.quameto.anitrip.activity.QrCodeReaderActivity
import permissions.dispatcher.PermissionUtils

/**
 * The QR reader's camera permission, asked the way PermissionsDispatcher asks it: with the
 * permission held the camera opens at once, otherwise it is requested and the answer comes back
 * through handlePermissionResult.
 */
object PermissionHelper {
    private const val REQUEST_CAMERA = 6

    private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

    @JvmStatic
    fun checkPermissions(activity: QrCodeReaderActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, *CAMERA_PERMISSIONS)) {
            activity.openCamera()
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CAMERA)
        }
    }

    /** Results for any other request code are left alone. */
    @JvmStatic
    fun handlePermissionResult(activity: QrCodeReaderActivity, requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CAMERA) return
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.openCamera()
        } else {
            activity.showCameraDisabledDialog()
        }
    }
}
