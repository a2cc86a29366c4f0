/*
 * Closed set of viewer states: closed, none or empty, or one carrying a Diary action, a spot link
 * or a Spot.
 */
package adapter

import app.model.Diary
import app.model.Spot

sealed class ViewerTarget {
    class ClosedTarget : ViewerTarget()
    class NoneTarget : ViewerTarget()
    class ActionTarget(
        val action: Diary
    ) : ViewerTarget()
    class EmptyTarget : ViewerTarget()
    class LinkTarget(
        val link: Spot.SpotLink
    ) : ViewerTarget()
    class SpotTarget(
        val spot: Spot
    ) : ViewerTarget()
}
