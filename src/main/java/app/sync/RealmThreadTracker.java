/*
 * Holds three per-thread, identity-keyed count maps, one each for query results, lists and model
 * objects. It also keeps an enabled flag that is fixed at construction and a constant LATEST
 * backpressure strategy.
 */
package app.sync;

import io.reactivex.BackpressureStrategy;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.IdentityHashMap;
import java.util.Map;

import app.sync.b;

// Keeps per-thread identity counters for realm objects and lists.
public class RealmThreadTracker implements b {

    private static final BackpressureStrategy backpressure = BackpressureStrategy.LATEST;

    /**
     * Backed by an IdentityHashMap, so two distinct objects that are equal by equals() still get
     * separate entries.
     */
    private static class IdentityCounter<K> {
        private final Map<K, Integer> counts;

        public IdentityCounter() {
            counts = new IdentityHashMap<>();
        }
    }

    /**
     * initialValue gives each thread its own counter the first time that thread calls get(); the
     * other two trackers below work the same way.
     */
    private ThreadLocal<IdentityCounter<RealmResults>> objectTrackers
            = new ThreadLocal<IdentityCounter<RealmResults>>() {
        @Override
        protected IdentityCounter<RealmResults> initialValue() {
            return new IdentityCounter<>();
        }
    };

    private ThreadLocal<IdentityCounter<RealmList>> listTrackers
            = new ThreadLocal<IdentityCounter<RealmList>>() {
        @Override
        protected IdentityCounter<RealmList> initialValue() {
            return new IdentityCounter<>();
        }
    };

    private ThreadLocal<IdentityCounter<RealmModel>> modelTrackers
            = new ThreadLocal<IdentityCounter<RealmModel>>() {
        @Override
        protected IdentityCounter<RealmModel> initialValue() {
            return new IdentityCounter<>();
        }
    };

    private final boolean enabled;

    public RealmThreadTracker(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Equality depends only on the type, so any two instances are equal whatever their enabled
     * flag. hashCode returns a constant to stay consistent with that.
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
