package jp.quameto.anitrip.widget

/**
 * Holds the callback that the gestures of an image view go to.
 */
class GestureHandler(val gestureCallback: GestureCallback) {

    interface GestureCallback
}
