/*
 * Tells the user when their coins expire and offers a shortcut to the coin screen. show() sets the
 * activity and expiry date on a new instance before handing it to the fragment manager.
 * onActivityCreated then either fills the views or, if the date was never set, dismisses at once.
 * The close button only dismisses, and the other button dismisses and starts UserCoinActivity with
 * the UserCoinExpirations extra set to true.
 */
package app.coin.ui2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.coin.UserCoinActivity

class ExpirationDateDialog : DialogFragment() {
    /**
     * Set only by show(), and openUserCoinActivity relies on it; the guard in onActivityCreated
     * checks only date because show() assigns both together.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var date: Date

    private fun setupViews() {
        isCancelable = false
        // Month and day are not zero-padded, and formatting follows the default locale.
        SimpleDateFormat("yyyy/M/d", Locale.getDefault()).format(date)?.let { date ->
            requireView().findViewById<TextView>(R.id.expirationDateText).text =
                "有効期限 : $date"
        }
        requireView().findViewById<Button>(R.id.expirationCloseButton).setOnClickListener(this::onCloseClick)
        requireView().findViewById<Button>(R.id.userCoinButton).setOnClickListener(this::openUserCoinActivity)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun openUserCoinActivity(view: View) {
        dismiss()
        activity.startActivity(
            Intent(context, UserCoinActivity::class.java)
                .putExtra("UserCoinExpirations", true)
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!::date.isInitialized) {
            // Recreated by the system without show()'s fields; close instead of showing.
            dismiss()
            return
        }
        setupViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_user_coin_expiration_date, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun show(activity: AppCompatActivity, date: Date) {
            val dialog = ExpirationDateDialog()
            dialog.activity = activity
            dialog.date = date
            dialog.show(activity.supportFragmentManager, ExpirationDateDialog::class.java.simpleName)
        }
    }
}
