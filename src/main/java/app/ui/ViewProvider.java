/*
 * Contract for anything that hands out one root View.
 */
package app.ui;

import android.view.View;

public interface ViewProvider {
    View getRootView();
}
