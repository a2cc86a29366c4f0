package app.user;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * App-wide notice that the user's data on the server has changed; listeners redraw what they show.
 */
public class DataHolder {
    public interface Listener {
        void onDataChanged();
    }

    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(@NonNull Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Called after a change such as a favourite; every listener hears it.
     */
    public void refresh() {
        for (Listener listener : listeners) {
            listener.onDataChanged();
        }
    }

    /**
     * Called after a post has been written to the history; every listener hears it.
     */
    public void dbWriteHistoryData() {
        refresh();
    }
}
