/*
 * Handles pinch gestures on a GestureDetectorImageView. Each scale step post-multiplies its
 * transform matrix by the step's scale factor, anchored at the pinch focus so the point under the
 * fingers stays fixed.
 */
package jp.quameto.anitrip.widget

import android.view.ScaleGestureDetector

/**
 * Pinch listener that scales the transform matrix of the given ImageView.
 */
class ScaleListener
    internal constructor(
        internal val imageView: GestureDetectorImageView,
    ) : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val matrix = GestureDetectorImageView.getTransformMatrix(imageView)!!

            // Scale Image
            matrix.postScale(
                detector.scaleFactor, detector.scaleFactor,
                detector.focusX, detector.focusY,
            )

            // Returning true marks the step as handled, so the detector measures the next
            // scaleFactor from this span and not from the start of the gesture.
            return true
        }

        override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean = true

        override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {}
    }
