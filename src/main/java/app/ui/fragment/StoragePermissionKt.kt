package app.ui.fragment

import android.Manifest
import jp.quameto.anitrip.fragment.userpage.ProfileSettingFragment
import permission.PermissionHelper

private val storagePermissions = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE
)

fun ProfileSettingFragment.requestStoragePermission() {
    if (PermissionHelper.hasSelfPermissions(requireActivity(), *storagePermissions)) {
        pickImage()
    } else {
        // Request code 3 must match the check in handlePermissionResult, or the result is ignored.
        requestPermissions(storagePermissions, 3)
    }
}

fun ProfileSettingFragment.handlePermissionResult(requestCode: Int, grantResults: IntArray) {
    // Results for any other request code are left untouched here.
    if (requestCode == 3) {
        if (PermissionHelper.verifyPermissions(*grantResults)) {
            pickImage()
        } else {
            if (!PermissionHelper.shouldShowRationale(this, *storagePermissions)) {
                showCameraStorageDisabled()
            } else {
                showCameraStorageDisabled()
            }
        }
    }
}
