/*
 * Shows a non-cancelable confirmation for buying a ShopItem and reports the user's answer through
 * a callback. Callers go through show, which stores the item and completion on the new instance
 * and then adds it to the activity's fragment manager. onActivityCreated then fills the inflated
 * layout with the item's name, price label and thumbnail, and wires the two buttons. Item and
 * completion live only in fields, so a dialog recreated by the system has no item and closes
 * itself.
 */
package app.shop2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.image.loadWallpaperThumbnail
import jp.quameto.anitrip.R
import jp.quameto.anitrip.entity.serializable.ShopItem
import jp.quameto.anitrip.widget.SquaredImageView

class ConfirmPurchaseDialog : DialogFragment() {
    private lateinit var hostActivity: AppCompatActivity
    private lateinit var item: ShopItem
    /**
     * Defaults to a no-op until show replaces it with the caller's callback.
     */
    private var completion: (Boolean) -> Unit = {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!::item.isInitialized) {
            // Recreated by the system without item and completion; close instead of showing.
            dismiss()
            return
        }
        setupViews()
    }

    private fun setupViews() {
        // With cancelling disabled, back presses and outside taps do not close the dialog, so the
        // user closes it through a button that reports to completion.
        isCancelable = false // ダイアログの外をタップして閉じることを許可しない

        requireView().findViewById<TextView>(R.id.itemNameTextView).apply {
            text = item.name
        }
        requireView().findViewById<TextView>(R.id.coinTextView).apply {
            text = item.priceLabel
        }
        // Thumbnail loading is skipped when the fragment has no context.
        context?.let { context ->
            requireView().findViewById<SquaredImageView>(R.id.imageView).apply {
                loadWallpaperThumbnail(context, item.imageUri)
            }
        }
        requireView().findViewById<Button>(R.id.cancelButton).apply {
            setOnClickListener { onCancelClicked(it) }
        }
        requireView().findViewById<Button>(R.id.okButton).apply {
            setOnClickListener { onConfirmClicked(it) }
        }
    }

    private fun onCancelClicked(view: View) {
        // The answer is reported before dismissing: false means cancelled and true means
        // confirmed.
        completion(false)
        dismiss()
    }

    private fun onConfirmClicked(view: View) {
        completion(true)
        dismiss()
    }

    // super.onCreateView を呼び出さない
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_confirm_purchase, container)
    }

    companion object {
        fun show(activity: AppCompatActivity, item: ShopItem, completion: (Boolean) -> Unit) {
            val dialog = ConfirmPurchaseDialog()
            dialog.hostActivity = activity
            dialog.item = item
            dialog.completion = completion
            dialog.show(activity.supportFragmentManager, ConfirmPurchaseDialog::class.java.simpleName)
        }
    }
}
