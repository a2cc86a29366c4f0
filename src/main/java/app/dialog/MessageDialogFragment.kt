/*
 * Shows a non-cancelable alert with a title, a message and one OK button. The companion show()
 * sets the activity, texts and callback on a new instance before showing it, and onCreateDialog
 * builds the alert from those fields. Pressing OK runs the callback.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import jp.quameto.anitrip.R

class MessageDialogFragment : DialogFragment() {

    private lateinit var activity: AppCompatActivity
    private var title: String = ""
    private var message: String = ""
    private var onConfirm: () -> Unit = {}

    companion object {
        /**
         * The fields have to be set here before showing, because onCreateDialog reads the lateinit
         * activity and would throw if it were never assigned.
         */
        fun show(
            activity: AppCompatActivity,
            title: String,
            message: String,
            completion: () -> Unit,
        ) {
            val dialog =
                MessageDialogFragment()
            dialog.activity = activity
            dialog.title = title
            dialog.message = message
            dialog.onConfirm = completion
            dialog.show(
                activity.supportFragmentManager,
                MessageDialogFragment::class.java.simpleName
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside touches do not close the dialog, so OK is the only button that
        // closes it.
        isCancelable = false

        val dialog = AlertDialog
            .Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(activity.getText(R.string.button_common_ok))
            { di, i -> handlePositiveClick(di, i) }
            .create()
        return dialog
    }

    private fun handlePositiveClick(di: DialogInterface, i: Int) {
        // 完了通知
        onConfirm()
    }

    /**
     * Any pause, for example the app going to the background, closes the dialog without running
     * onConfirm.
     */
    override fun onPause() {
        super.onPause()
        // 表示中のダイアログを閉じる
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
