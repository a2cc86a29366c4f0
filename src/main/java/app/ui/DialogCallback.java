package app.ui;

/**
 * Told when a dialog of the serial code flow has closed, so the host can close too.
 */
public interface DialogCallback {
    void dismiss();
}
