package app.permission

import android.content.Context
import androidx.fragment.app.Fragment
import permissions.dispatcher.PermissionUtils

/**
 * Runtime-permission checks under the names the storage-permission helpers call them by, done by
 * PermissionsDispatcher's PermissionUtils.
 */
fun Context.hasPermissions(vararg permissions: String): Boolean =
    PermissionUtils.hasSelfPermissions(this, *permissions)

/** True when every result is PERMISSION_GRANTED (and there is at least one). */
fun IntArray.allGranted(): Boolean = PermissionUtils.verifyPermissions(*this)

fun Fragment.shouldShowRationale(vararg permissions: String): Boolean =
    PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)
