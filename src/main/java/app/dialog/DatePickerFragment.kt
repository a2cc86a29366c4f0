/*
 * Lets the user pick a date in a platform DatePickerDialog and passes the result to a lambda: the
 * chosen Date, or null when the dialog is cancelled. show() stores the starting date and the
 * callback on the instance. onCreateDialog opens the picker on that date, or on today when the
 * date is null. Because these fields are not saved, an instance restored from saved state
 * dismisses itself.
 */
package app.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import java.util.Calendar
import java.util.Date

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    companion object {
        fun show(
            date : Date?,
            activity: FragmentActivity,
            completion: (Date?) -> Unit
        ) {
            val dialog = DatePickerFragment()
            dialog.callback = completion
            dialog.selectedDate = date
            dialog.show(
                activity.supportFragmentManager,
                DatePickerFragment::class.java.simpleName
            )
        }
    }
    private var selectedDate : Date? = null
    private var callback : (date: Date?) -> Unit = {}
    /**
     * Back presses and taps outside the dialog come here and report null; the callback runs before
     * the base handling.
     */
    override fun onCancel(dialog: DialogInterface) {
        callback(null)
        super.onCancel(dialog)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system without show()'s callback and date; close instead of showing.
        if (savedInstanceState != null) dismiss()
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 現在の日付を取得
        val calendar = Calendar.getInstance().apply {
            selectedDate?.let {
                time = it
            }
        }
        // Calendar.MONTH is zero-based (March is 2), which is also the form DatePickerDialog
        // takes, so no conversion is needed.
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // DatePickerDialogを作成
        return DatePickerDialog(
            requireActivity(),
            android.R.style.Theme_Holo_Light_Dialog,
            this,
            year,
            month,
            day
        ).apply {
            // Makes the window behind the Holo-themed picker transparent.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
    // ユーザーがDatePickerで日付を選択したときのコールバック
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // The calendar starts at the current moment and only year, month and day are replaced, so
        // the Date passed to the callback keeps the current time of day.
        Calendar.getInstance().also {
            it.set(Calendar.YEAR, year)
            it.set(Calendar.MONTH, month)
            it.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            callback(it.time)
        }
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
