/*
 * Inflates a layout with this ViewGroup as its parent, so the layout root gets layout params for
 * it, and by default the view is not attached.
 */
package app.image

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

public fun ViewGroup.inflateView(
    @LayoutRes layoutRes: Int,
    attachToRoot: Boolean = false,
): View {
    val inflater = LayoutInflater.from(this.context)
    return inflater.inflate(layoutRes, this, attachToRoot)
}
