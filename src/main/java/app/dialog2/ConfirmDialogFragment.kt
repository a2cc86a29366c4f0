/*
 * Shows a title-less confirmation dialog with a title, a message and one confirm button, and
 * reports confirmation to a target fragment. showForTarget builds the fragment through
 * newInstance, which stores the title and message in its arguments, then sets the target and
 * request code and shows it in the parent's fragment manager. onCreateDialog reads those arguments
 * back, sizes the window with WindowSizeHelper and wires the button. Confirming calls the target's
 * onActivityResult with RESULT_OK and an empty Intent.
 */
package app.dialog2

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.util3.WindowSizeHelper
import jp.quameto.anitrip.R

class ConfirmDialogFragment : DialogFragment() {

    companion object {

        fun newInstance(title: String?, message: String?): ConfirmDialogFragment {
            val fragment = ConfirmDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            fragment.arguments = args
            return fragment
        }

        /**
         * The class's simple name is used as the fragment tag.
         */
        fun showForTarget(parent: Fragment, requestCode: Int, title: String?, message: String?) {
            val fragment = newInstance(title, message)
            fragment.setTargetFragment(parent, requestCode)
            fragment.show(parent.parentFragmentManager, ConfirmDialogFragment::class.java.simpleName)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before setContentView, because Android throws once content has
        // been added to the window.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_dialog_common_confirm)

        WindowSizeHelper.setDialogWidth(
            dialog,
            activity,
            R.dimen.common_dialog_max_width,
            R.dimen.common_dialog_side_margin
        )

        val title = arguments?.getString("title")
        val message = arguments?.getString("message")
        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val confirmButton = dialog.findViewById<Button>(R.id.confirmButton)
        titleTextView.text = title
        messageTextView.text = message

        confirmButton.setOnClickListener {
            val target = targetFragment
            // A dialog created through newInstance alone has no target, so the button only closes
            // it.
            if (target == null) {
                dismiss()
                return@setOnClickListener
            }

            val intent = Intent()
            // This is a direct, synchronous call, and the request code is the one passed to
            // showForTarget.
            target.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
