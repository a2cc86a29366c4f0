/*
 * Records a suppressed exception on a cause with the platform's Throwable.addSuppressed when the
 * runtime reports KitKat or later, and otherwise defers to the SuppressionHelper implementation.
 */
package app.compat

import android.os.Build
import app.base.SuppressionHelper

internal open class ThrowableSuppressor : SuppressionHelper() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // Reads Build.VERSION.SDK_INT reflectively; null when it is unavailable or not positive.
    private object SdkVersionHolder {
        val sdkInt: Int? = try {
            val field = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")
            (field.get(null) as? Int)?.takeIf { it > 0 }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * When the SDK level could not be read, this answers true, so the platform addSuppressed path
     * is taken.
     */
    private fun isSdkAtLeast(level: Int): Boolean {
        SdkVersionHolder.sdkInt?.let {
            return it >= level
        }
        return true
    }
}
