// Stand-in for Realm (io.realm), written from the app's calls: storing objects in memory.
// Not a Realm class: the in-memory data behind every Realm opened with one configuration name.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

final class MemoryStore {
    private static final Map<String, MemoryStore> STORES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    /** The app's files directory, where Realm keeps its files. */
    private static String directory;

    /** Rows per model class, in insertion order. Query results hand out these objects. */
    private final Map<Class<?>, List<Object>> rows = new LinkedHashMap<>();
    /** One writer at a time, as with Realm's write transactions. */
    final ReentrantLock writeLock = new ReentrantLock();
    final RealmSchema schema = new RealmSchema();
    long schemaVersion;
    /** Raised on every commit; live RealmResults query again when it moves. */
    volatile long version;

    private MemoryStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * Realm.init with the app's files directory: another directory (a new app's, as each test
     * makes) holds no stores yet.
     */
    static synchronized void useDirectory(String path) {
        if (!path.equals(directory)) {
            STORES.clear();
            directory = path;
        }
    }

    /**
     * The store of this configuration's name. A new store starts at the configuration's schema
     * version, as a new Realm file does; an existing one at a lower version runs the migration.
     */
    static MemoryStore open(RealmConfiguration config) {
        MemoryStore store = STORES.computeIfAbsent(config.name, n -> new MemoryStore(config.schemaVersion));
        store.writeLock.lock();
        try {
            if (config.schemaVersion < store.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                        + " is less than last set version " + store.schemaVersion + ".");
            }
            if (config.schemaVersion > store.schemaVersion) {
                if (config.migration == null) {
                    throw new IllegalStateException("Migration is required for " + config.name
                            + " (schema version " + store.schemaVersion + " -> " + config.schemaVersion + ")");
                }
                config.migration.migrate(new DynamicRealm(store), store.schemaVersion, config.schemaVersion);
                store.schemaVersion = config.schemaVersion;
                store.version++;
            }
        } finally {
            store.writeLock.unlock();
        }
        return store;
    }

    synchronized List<Object> snapshotRows(Class<?> clazz) {
        List<Object> list = rows.get(clazz);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Inserts a copy of the object, or, when a stored row has the same primary key, copies the
     * object's fields into that row. A stored object itself is left as it is.
     */
    synchronized void insertOrUpdate(Object object) {
        Class<?> clazz = object.getClass();
        List<Object> list = rows.computeIfAbsent(clazz, c -> new ArrayList<>());
        for (Object row : list) {
            if (row == object) {
                return;
            }
        }
        Field key = primaryKey(clazz);
        if (key != null) {
            Object keyValue = read(key, object);
            for (Object row : list) {
                if (valuesEqual(read(key, row), keyValue)) {
                    copyFields(object, row);
                    return;
                }
            }
        }
        list.add(copyOf(object));
    }

    synchronized void deleteAll() {
        rows.clear();
    }

    /** Everything a cancelled transaction puts back: the rows and each row's field values. */
    synchronized Object takeSnapshot() {
        Map<Class<?>, List<Object>> savedRows = new LinkedHashMap<>();
        Map<Object, Object[]> savedValues = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<Object>> entry : rows.entrySet()) {
            savedRows.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            List<Field> fields = fields(entry.getKey());
            for (Object row : entry.getValue()) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = read(fields.get(i), row);
                }
                savedValues.put(row, values);
            }
        }
        return new Object[]{savedRows, savedValues};
    }

    @SuppressWarnings("unchecked")
    synchronized void restore(Object snapshot) {
        Map<Class<?>, List<Object>> savedRows = (Map<Class<?>, List<Object>>) ((Object[]) snapshot)[0];
        Map<Object, Object[]> savedValues = (Map<Object, Object[]>) ((Object[]) snapshot)[1];
        rows.clear();
        rows.putAll(savedRows);
        for (Map.Entry<Object, Object[]> entry : savedValues.entrySet()) {
            List<Field> fields = fields(entry.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) {
                write(fields.get(i), entry.getKey(), entry.getValue()[i]);
            }
        }
    }

    // --- Reflection on the model classes -------------------------------------------------------

    /** The persisted fields: every instance field of the class and its superclasses, minus transient ones. */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != Object.class && k != RealmObject.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            return list;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    /** The field annotated @PrimaryKey, else a field named id, else none. */
    static Field primaryKey(Class<?> clazz) {
        Field byName = null;
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
            if (f.getName().equals("id")) {
                byName = f;
            }
        }
        return byName;
    }

    static Object read(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        for (Field f : fields(from.getClass())) {
            write(f, to, read(f, from));
        }
    }

    /** A copy made through the no-argument constructor Realm models have; without one, the object itself. */
    private static Object copyOf(Object object) {
        Object copy;
        try {
            Constructor<?> ctor = object.getClass().getDeclaredConstructor();
            ctor.setAccessible(true);
            copy = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            return object;
        }
        copyFields(object, copy);
        return copy;
    }

    /** Integer, Long, Short and Byte values compare by number, as Realm's integer columns do. */
    static boolean valuesEqual(Object a, Object b) {
        if (isIntegral(a) && isIntegral(b)) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    private static boolean isIntegral(Object o) {
        return o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
    }
}
