// Stand-in for Realm (io.realm.RealmQuery), written from the app's calls: queries run over the
// objects stored in memory, reading model fields by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final MemoryStore store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private final List<Comparator<Object>> sorts = new ArrayList<>();

    RealmQuery(MemoryStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalToValue(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalToValue(fieldName, value);
    }

    private RealmQuery<E> equalToValue(String fieldName, Object value) {
        Field f = MemoryStore.field(clazz, fieldName);
        conditions.add(row -> MemoryStore.valuesEqual(MemoryStore.read(f, row), value));
        return this;
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        Field f = MemoryStore.field(clazz, fieldName);
        conditions.add(row -> MemoryStore.read(f, row) != null);
        return this;
    }

    /** Nulls come first ascending and last descending. Each sort re-sorts stably, so the last one leads. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field f = MemoryStore.field(clazz, fieldName);
        Comparator<Object> byValue = (a, b) -> {
            Object x = MemoryStore.read(f, a);
            Object y = MemoryStore.read(f, b);
            if (x == null || y == null) {
                return x == y ? 0 : (x == null ? -1 : 1);
            }
            return ((Comparable) x).compareTo(y);
        };
        sorts.add(sortOrder == Sort.DESCENDING ? byValue.reversed() : byValue);
        return this;
    }

    /** The first stored object that matches, in sort order; null when none does. */
    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    /** A live view: it queries again once a transaction on the store has ended. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(store, this);
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> found = new ArrayList<>();
        for (Object row : store.snapshotRows(clazz)) {
            boolean matches = true;
            for (Predicate<Object> condition : conditions) {
                if (!condition.test(row)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                found.add((E) row);
            }
        }
        for (Comparator<Object> sort : sorts) {
            found.sort(sort);
        }
        return found;
    }
}
