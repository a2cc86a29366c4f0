/*
 * An image view that draws its picture through one transform matrix kept by the view, and moves
 * that matrix as touches arrive. Each touch event goes to a scale detector and a drag handler, and
 * then the view redraws. Drag deltas reach the matrix through the companion's translateMatrix. The
 * matrix is only created on the first onDraw, so drag translation relies on at least one draw
 * having happened first.
 */
package jp.quameto.anitrip.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class GestureDetectorImageView : AppCompatImageView {
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Stays null until the first onDraw and is then kept, so each drag offset adds to the ones
     * before it across frames.
     */
    private var transformMatrix: Matrix? = null
    private val gestureCallback: GestureHandler.GestureCallback = TransformCallback(this)
    private val scaleListener = ScaleListener(this)
    /**
     * Each delta is post-concatenated, so it moves the image in screen pixels after any transform
     * the matrix already holds.
     */
    private val dragCallback = DragHandler.DragCallback { dx, dy -> translateMatrix(this@GestureDetectorImageView, dx, dy) }
    private val gestureHandler: GestureHandler = GestureHandler(this.gestureCallback)
    private val scaleDetector = ScaleGestureDetector(getContext(), scaleListener)
    private val dragHandler = DragHandler(this.dragCallback)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        if (transformMatrix == null) {
            transformMatrix = Matrix()
        }
        // Replaces the canvas transform with the accumulated matrix before the image is drawn.
        canvas.matrix = transformMatrix
        super.onDraw(canvas)
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(motionEvent)
        dragHandler.onTouchEvent(motionEvent)
        // Redraws after every event so the changed matrix shows, and returning true claims the
        // whole gesture so later MOVE and UP events keep arriving.
        invalidate()
        return true
    }

    companion object {

        internal fun getTransformMatrix(gestureDetectorImageView: GestureDetectorImageView): Matrix? {
            return gestureDetectorImageView.transformMatrix
        }
        private fun translateMatrix(gestureDetectorImageView: GestureDetectorImageView, dx: Float, dy: Float): Boolean {
            getTransformMatrix(gestureDetectorImageView)!!.postTranslate(dx, dy)
            return true
        }
    }
}
