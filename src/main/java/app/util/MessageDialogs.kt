package app.util

import android.content.Context
import app.alert.AlertDialog2
import jp.quameto.anitrip.R

/**
 * Plain message alerts with a single close button.
 */
object MessageDialogs {

    @JvmStatic
    fun showAlert(context: Context, message: String) {
        AlertDialog2.AlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(R.string.button_common_close, null)
            .show()
    }
}
