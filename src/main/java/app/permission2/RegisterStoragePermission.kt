/*
 * Lets RegisterUserInfoFragment open its image picker only once read-external-storage access is
 * held. requestStoragePermission opens it directly or asks for the permission with request code 5.
 * The fragment must forward its permission callback to onRequestPermissionsResult, which ignores
 * other codes, opens the picker on grant and otherwise shows the storage-disabled alert.
 */
package app.permission2

import permissions.dispatcher.PermissionUtils
import jp.quameto.anitrip.fragment.firstboot.RegisterUserInfoFragment

private const val REQUEST_STORAGE_PERMISSION = 5

private val STORAGE_PERMISSIONS = arrayOf(
    android.Manifest.permission.READ_EXTERNAL_STORAGE
)

fun RegisterUserInfoFragment.requestStoragePermission() {
    val context = requireActivity()
    val permissions = STORAGE_PERMISSIONS
    if (PermissionUtils.hasSelfPermissions(context, *permissions)) {
        openImagePicker()
    } else {
        requestPermissions(permissions, REQUEST_STORAGE_PERMISSION)
    }
}

fun RegisterUserInfoFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode != REQUEST_STORAGE_PERMISSION) {
        return
    }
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
