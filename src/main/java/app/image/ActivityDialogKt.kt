/*
 * Dialog helpers for activities: showDialog casts the receiver to AppCompatActivity and passes the
 * title, message and completion callback to MessageDialogFragment.show.
 */
package app.image

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import app.dialog.MessageDialogFragment

fun Activity.showDialog(title: String, message: String, completion: () -> Unit = {}) {
    (this as AppCompatActivity).showAppCompatDialog(title, message, completion)
}

fun AppCompatActivity.showAppCompatDialog(title: String, message: String, completion: () -> Unit) {
    MessageDialogFragment.show(this, title, message, completion)
}
