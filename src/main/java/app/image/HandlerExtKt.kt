/*
 * Runs a closure on the main thread after a delay in milliseconds.
 */
package app.image

import android.os.Handler
import android.os.Looper

public fun postDelayedOnMain(delayMillis: Long, closure: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed({ closure() }, delayMillis)
}
