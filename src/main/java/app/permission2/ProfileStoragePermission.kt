/*
 * Lets InputProfileFragment open its image picker only once read-external-storage access is held.
 * requestStoragePermission opens the picker at once when the permission is already granted and
 * otherwise asks for it with request code 0. The fragment must forward its permission callback to
 * onRequestPermissionsResult, which ignores other codes, opens the picker on grant and shows the
 * storage-disabled alert on denial.
 */
package app.permission2

import permissions.dispatcher.PermissionUtils
import jp.quameto.anitrip.fragment.firstboot.InputProfileFragment

private const val REQUEST_STORAGE_PERMISSION = 0

private val STORAGE_PERMISSIONS = arrayOf(
    android.Manifest.permission.READ_EXTERNAL_STORAGE
)

fun InputProfileFragment.requestStoragePermission() {
    val context = requireActivity()
    val permissions = STORAGE_PERMISSIONS
    if (PermissionUtils.hasSelfPermissions(context, *permissions)) {
        openImagePicker()
    } else {
        requestPermissions(permissions, REQUEST_STORAGE_PERMISSION)
    }
}

fun InputProfileFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_STORAGE_PERMISSION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openImagePicker()
            } else {
                val permissions = STORAGE_PERMISSIONS
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
                    showStorageDisabledAlert()
                } else {
                    showStorageDisabledAlert()
                }
            }
        }
        else -> return
    }
}
