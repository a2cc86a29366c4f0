package jp.quameto.anitrip.widget

import android.view.MotionEvent

/**
 * Follows one finger and hands each move, as the offset from the last position, to the callback.
 */
class DragHandler(private val dragCallback: DragCallback) {
    private var lastX = 0f
    private var lastY = 0f
    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    fun interface DragCallback {
        fun onDrag(dx: Float, dy: Float): Boolean
    }

    fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = motionEvent.getPointerId(0)
                lastX = motionEvent.x
                lastY = motionEvent.y
            }
            MotionEvent.ACTION_MOVE -> {
                val index = motionEvent.findPointerIndex(activePointerId)
                if (index < 0) return false
                val x = motionEvent.getX(index)
                val y = motionEvent.getY(index)
                // Two fingers belong to the pinch, so only a one-finger move drags.
                val handled = motionEvent.pointerCount == 1 && dragCallback.onDrag(x - lastX, y - lastY)
                lastX = x
                lastY = y
                return handled
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger that lifts may be the one followed: follow another that stays.
                val index = motionEvent.actionIndex
                if (motionEvent.getPointerId(index) == activePointerId) {
                    val newIndex = if (index == 0) 1 else 0
                    activePointerId = motionEvent.getPointerId(newIndex)
                    lastX = motionEvent.getX(newIndex)
                    lastY = motionEvent.getY(newIndex)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> activePointerId = MotionEvent.INVALID_POINTER_ID
        }
        return true
    }
}
