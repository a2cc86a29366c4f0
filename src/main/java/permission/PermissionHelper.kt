package permission

import android.app.Activity
import androidx.fragment.app.Fragment
import permissions.dispatcher.PermissionUtils

/**
 * Runtime-permission checks under the names ProfileSettingFragment's storage helper calls them
 * by, done by PermissionsDispatcher's PermissionUtils.
 */
object PermissionHelper {
    @JvmStatic
    fun hasSelfPermissions(activity: Activity, vararg permissions: String): Boolean =
        PermissionUtils.hasSelfPermissions(activity, *permissions)

    @JvmStatic
    fun verifyPermissions(vararg grantResults: Int): Boolean = PermissionUtils.verifyPermissions(*grantResults)

    @JvmStatic
    fun shouldShowRationale(fragment: Fragment, vararg permissions: String): Boolean =
        PermissionUtils.shouldShowRequestPermissionRationale(fragment, *permissions)
}
