/*
 * Adds storage-permission handling to WallpaperViewerDialogFragment through extension functions
 * that share file-level state. requestStoragePermission starts the loader at once on newer SDKs or
 * when the permission is already held. Otherwise it stores a LoaderStarter in onGranted and
 * requests the permission with code 7. onRequestPermissionsResult, called with that code, runs the
 * stored request or shows the disabled message, then clears it.
 */
package app.dialog

import android.Manifest
import android.os.Build
import android.os.Bundle
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

/**
 * File-level, so it is shared by all fragment instances and holds at most one pending request at a
 * time.
 */
private var onGranted: GrantableRequest? = null
    private val STORAGE_PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )
    fun WallpaperViewerDialogFragment.onRequestPermissionsResult(
        requestCode: Int,
        grantResults: IntArray,
    ) {
        // Any other request code is ignored and leaves onGranted untouched.
        when(requestCode) {
            7 -> {
                if (PermissionUtils.verifyPermissions(*grantResults)) {
                    onGranted?.grant()
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(this, *STORAGE_PERMISSIONS)) {
                        showStorageDisabledMessage()
                    } else {
                        showStorageDisabledMessage()
                    }
                }
                // Cleared after both outcomes, so a later result cannot run the same request
                // again.
                onGranted = null
            }
            else -> {}
        }
    }
    fun WallpaperViewerDialogFragment.requestStoragePermission(
        savedInstanceState: Bundle?
    ) {
        // Above S_V2 (API 32), that is, from API 33 on, WRITE_EXTERNAL_STORAGE is not requested
        // and the loader starts directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            startLoader(savedInstanceState)
        } else {
            requireActivity().let {
                if (PermissionUtils.hasSelfPermissions(it, *STORAGE_PERMISSIONS)) {
                    startLoader(savedInstanceState)
                } else {
                    onGranted = LoaderStarter(this@requestStoragePermission, savedInstanceState)
                    requestPermissions(
                        STORAGE_PERMISSIONS,
                        7
                    )
                }
            }
        }
    }
