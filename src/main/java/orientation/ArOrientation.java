package orientation;

/**
 * How the device is held while the AR camera shows. The widgets turn and pin themselves by it.
 */
public enum ArOrientation {
    ORIENTATION_UNKNOWN,
    ORIENTATION_PORTRAIT,
    ORIENTATION_LANDSCAPE,
    ORIENTATION_LANDSCAPE_REVERSE
}
