package jp.quameto.anitrip.widget

/**
 * Gesture callback that works on the transform matrix of a GestureDetectorImageView.
 */
class TransformCallback(val imageView: GestureDetectorImageView) : GestureHandler.GestureCallback
