/*
 * A timer task that, when run on the timer's thread, lifts the fragment's redirect suppression.
 */
package app.permission;

import java.util.TimerTask;

class SuppressResetTask extends TimerTask {

    final BrowserFragment fragment;

    SuppressResetTask(BrowserFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.suppressRedirect.set(false);
    }
}
