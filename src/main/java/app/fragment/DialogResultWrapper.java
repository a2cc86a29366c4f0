package app.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Stands in for a FragmentManager when a dialog shows itself: its transactions are those of the
 * wrapped manager.
 */
public class DialogResultWrapper extends FragmentManager {

    @NonNull
    private final FragmentManager manager;

    public DialogResultWrapper(@NonNull FragmentManager manager) {
        this.manager = manager;
    }

    @NonNull
    @Override
    public FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }
}
