/*
 * Asks the user a three-way question in a non-cancelable dialog and reports the answer through a
 * callback. The companion show() creates the dialog, stores the activity and completion, and hands
 * it to the activity's fragment manager. Once the activity is created, onActivityCreated binds the
 * four buttons. Yes, No and Later invoke completion with Rank.RankOne, RankTwo or RankThree and
 * then dismiss, while Close and onPause dismiss without invoking it.
 */
package app.coin.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.model.Rank
import jp.quameto.anitrip.R

class ConfirmAgeGroupDialog : DialogFragment() {
    private var activity: AppCompatActivity? = null
    /**
     * Defaults to a no-op, so if show() never assigned it, the answer buttons only dismiss.
     */
    private var completion: (Rank) -> Unit = {}

    private fun bindClickListeners() {
        // Back presses and outside touches no longer close it, so only the buttons or onPause do.
        isCancelable = false
        requireView().findViewById<TextView>(R.id.yesButton).setOnClickListener(this::onYesClick)
        requireView().findViewById<TextView>(R.id.noButton).setOnClickListener(this::onNoClick)
        requireView().findViewById<TextView>(R.id.laterButton).setOnClickListener(this::onLaterClick)
        requireView().findViewById<TextView>(R.id.closeButton).setOnClickListener(this::onCloseClick)
    }

    private fun onYesClick(view: View) {
        completion.invoke(Rank.RankOne())
        dismiss()
    }

    private fun onNoClick(view: View) {
        completion.invoke(Rank.RankTwo())
        dismiss()
    }

    private fun onLaterClick(view: View) {
        completion.invoke(Rank.RankThree())
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindClickListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_confirm_age_group, container)
    }

    /**
     * Any pause, such as leaving the app, closes the dialog with no answer reported.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun show(activity: AppCompatActivity, completion: (Rank) -> Unit) {
            val dialog =
                ConfirmAgeGroupDialog()
            dialog.activity = activity
            dialog.completion = completion
            dialog.show(
                activity.supportFragmentManager,
                ConfirmAgeGroupDialog::class.java.simpleName
            )
        }
    }
}
