/*
 * Holds the viewer dialog weakly; grant() starts its loader with the stored arguments if the
 * dialog still exists, and proceed and cancel do nothing.
 */
package app.dialog

import android.os.Bundle
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class LoaderStarter(
    target: WallpaperViewerDialogFragment,
    private val arguments: Bundle?,
) : GrantableRequest {

    private val targetRef = WeakReference(target)

    override fun grant() {
        val target = targetRef.get() ?: return
        target.startLoader(arguments)
    }

    override fun proceed() {}

    override fun cancel() {}

}
