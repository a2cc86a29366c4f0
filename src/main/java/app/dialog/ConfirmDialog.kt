/*
 * Shows a two-button alert and passes the choice to a completion lambda: true for the positive
 * button and false for the negative. show() sets the activity, texts and callback directly on a
 * new instance before showing it, and onCreateDialog builds the AlertDialog from those fields. No
 * argument bundle is used, and the dialog dismisses itself in onPause.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

class ConfirmDialog : DialogFragment() {
    /**
     * Set only by show(); onCreateDialog reads it, so an instance not created through show()
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity

    private var title = ""

    private var message = ""

    private var positiveText = ""

    private var negativeText = ""

    /**
     * Starts as a no-op, so clicks before show() assigns a callback have no effect.
     */
    private var callback : (confirmed: Boolean) -> Unit = {}
    private fun onPositiveClicked(dialog: DialogInterface, which: Int) {
        callback(true)
    }
    private fun onNegativeClicked(dialog: DialogInterface, which: Int) {
        callback(false)
    }
    companion object {
        fun show(activity: AppCompatActivity,
                 title : String,
                 message : String,
                 okTitle : String,
                 cancelTitle : String,
                 completion: (Boolean) -> Unit) {
            ConfirmDialog().apply {
                this.activity = activity
                this.title = title
                this.message = message
                this.positiveText = okTitle
                this.negativeText = cancelTitle
                this.callback = completion
            }.show(
                activity.supportFragmentManager,
                ConfirmDialog::class.java.simpleName
            )
        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(title) // ダイアログのタイトルを設定
            .setMessage(message) // ダイアログのメッセージを設定
            .setPositiveButton(positiveText, this::onPositiveClicked) // OKボタン
            .setNegativeButton(negativeText, this::onNegativeClicked) // Cancelボタン
            .create()
    }
    override fun onPause() {
        super.onPause()

        // Closing on pause ends the dialog without invoking the callback with either value.
        this.dismiss()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
    /**
     * Cleared in onDestroyView together with the view.
     */
    private val viewCache = mutableMapOf<Int, View>()
    fun clearViews() {
        viewCache.clear()
    }
}
