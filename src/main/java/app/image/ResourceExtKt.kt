/*
 * Resource helpers: color lookup through ContextCompat and dp-to-pixel conversion.
 */
package app.image

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getColor(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Context.dpToPx(dp: Float): Float {
    // Adding 0.5 makes the value round once the caller truncates it: 3 dp at density 1.5 gives
    // 5.0.
    return (dp * resources.displayMetrics.density) + 0.5f
}
