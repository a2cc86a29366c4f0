/*
 * Gives subclasses helpers that show dialog fragments and create alert builders through the shared
 * DialogLauncher, using the fragment's own manager or activity. Each helper returns null instead
 * of showing anything when the fragment is detached.
 */
package jp.quameto.anitrip.fragment

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.dialog.DialogLauncher
import app.ui.Invalidatable
import app.alert.AlertDialog2

abstract class BaseFragment : Fragment() {

    protected fun <T : DialogFragment> showDialogForResult(
        dialogClass: Class<T>,
        args: Bundle?,
        requestCode: Int,
        tag: String
    ): T? {
        // Without a fragment manager nothing is shown; this fragment and requestCode go to the
        // launcher so that the caller can tell apart the answers of different dialogs.
        val fragmentManager = fragmentManager ?: return null
        return DialogLauncher.getInstance().showForResult(
            fragmentManager,
            dialogClass,
            args,
            this,
            requestCode,
            tag
        )
    }

    protected fun <T : DialogFragment> showDialog(
        dialogClass: Class<T>,
        args: Bundle?,
        tag: String
    ): T? {
        val fragmentManager = fragmentManager ?: return null
        return DialogLauncher.getInstance().show(fragmentManager, dialogClass, args, tag)
    }

    protected fun createHelper(listener: Invalidatable?): AlertDialog2? {
        val activity = activity ?: return null
        return DialogLauncher.getInstance().createBuilder(activity, listener)
    }
}
