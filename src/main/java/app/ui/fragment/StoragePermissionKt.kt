/*
 * Gates image picking on read-external-storage permission. If the permission is already held, the
 * image is picked right away; otherwise a request goes out under code 3. The fragment's permission
 * callback must pass its results to handlePermissionResult, which picks the image on grant and
 * shows the disabled notice on denial.
 */
package app.ui.fragment

import android.Manifest
import jp.quameto.anitrip.fragment.userpage.ProfileSettingFragment
import permissions.dispatcher.PermissionUtils

private val storagePermissions = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE
)

fun ProfileSettingFragment.requestStoragePermission() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *storagePermissions)) {
        pickImage()
    } else {
        requestPermissions(storagePermissions, 3)
    }
}

fun ProfileSettingFragment.handlePermissionResult(requestCode: Int, grantResults: IntArray) {
    // Results for any other request code are ignored here.
    if (requestCode == 3) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pickImage()
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions)) {
                showCameraStorageDisabled()
            } else {
                showCameraStorageDisabled()
            }
        }
    }
}
