package app.sync;

import io.reactivex.BackpressureStrategy;
import io.realm.s_2;
import io.realm.u_2;
import io.realm.y_2;

import java.util.IdentityHashMap;
import java.util.Map;

import app.sync.b;

// Keeps per-thread identity counters for realm objects and lists.
public class RealmThreadTracker implements b {

    private static final BackpressureStrategy backpressure = BackpressureStrategy.LATEST;

    /**
     * Keys are compared by reference, so two equal but distinct instances get separate counts.
     */
    private static class IdentityCounter<K> {
        private final Map<K, Integer> counts;

        public IdentityCounter() {
            counts = new IdentityHashMap<>();
        }
    }

    /**
     * initialValue gives each thread its own counter on first access, so one thread never sees
     * another thread's counts.
     */
    private ThreadLocal<IdentityCounter<y_2>> objectTrackers
            = new ThreadLocal<IdentityCounter<y_2>>() {
        @Override
        protected IdentityCounter<y_2> initialValue() {
            return new IdentityCounter<>();
        }
    };

    private ThreadLocal<IdentityCounter<s_2>> listTrackers
            = new ThreadLocal<IdentityCounter<s_2>>() {
        @Override
        protected IdentityCounter<s_2> initialValue() {
            return new IdentityCounter<>();
        }
    };

    private ThreadLocal<IdentityCounter<u_2>> modelTrackers
            = new ThreadLocal<IdentityCounter<u_2>>() {
        @Override
        protected IdentityCounter<u_2> initialValue() {
            return new IdentityCounter<>();
        }
    };

    private final boolean enabled;

    public RealmThreadTracker(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * All instances compare equal regardless of enabled, and the constant hash code keeps hashCode
     * consistent with that.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof RealmThreadTracker;
    }

    @Override
    public int hashCode() {
        return 37;
    }
}
