package app.dialog

import android.os.Bundle
import o8.a_2
import java.lang.ref.WeakReference

private class LoaderStarter(
    target: WallpaperViewerDialogFragment,
    private val arguments: Bundle,
) : a_2 {

    private val targetRef = WeakReference(target)

    /**
     * Does nothing once the fragment has been collected.
     */
    override fun a() {
        val target = targetRef.get() ?: return
        target.startLoader(arguments)
    }

}
