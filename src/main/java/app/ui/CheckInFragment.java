package app.ui;

/**
 * A tab page that scrolls back to its top when its tab or the action bar is tapped again.
 */
public interface CheckInFragment {
    void scrollToTop();
}
