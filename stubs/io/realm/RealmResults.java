// Stand-in for Realm (io.realm.RealmResults), written from the app's calls: a live list over the
// objects stored in memory, queried again once a transaction on the store has ended.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final MemoryStore store;
    private final RealmQuery<E> query;
    private List<E> rows;
    private long version;

    RealmResults(MemoryStore store, RealmQuery<E> query) {
        this.store = store;
        this.query = query;
    }

    private synchronized List<E> rows() {
        long current = store.version;
        if (rows == null || version != current) {
            rows = query.run();
            version = current;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public E first() {
        List<E> list = rows();
        if (list.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return list.get(0);
    }
}
