// Stand-in for Realm (io.realm.Realm), written from the app's calls: objects are stored in memory,
// one store per configuration name, so every Realm opened with that name sees the same data.
package io.realm;

import android.content.Context;

import java.io.Closeable;

public class Realm implements Closeable {
    private static RealmConfiguration defaultConfiguration;

    private final MemoryStore store;
    private Object snapshot;
    private boolean inTransaction;
    private boolean closed;

    private Realm(MemoryStore store) {
        this.store = store;
    }

    /**
     * Opens the app's files directory and sets the default configuration to one named
     * "default.realm" unless one is set already.
     */
    public static synchronized void init(Context context) {
        MemoryStore.useDirectory(context.getFilesDir().getPath());
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(MemoryStore.open(configuration));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(store, clazz);
    }

    /** Stores a copy of the object, or updates the stored row with the same primary key. */
    public void insertOrUpdate(RealmModel object) {
        checkIfValid();
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        store.insertOrUpdate(object);
    }

    /** Deletes every object of every class. */
    public void deleteAll() {
        checkIfValid();
        checkInTransaction();
        store.deleteAll();
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        snapshot = store.takeSnapshot();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        checkInTransaction();
        endTransaction();
    }

    /** Puts back the rows and field values the store had when the transaction began. */
    public void cancelTransaction() {
        checkIfValid();
        checkInTransaction();
        store.restore(snapshot);
        endTransaction();
    }

    private void endTransaction() {
        snapshot = null;
        inTransaction = false;
        store.version++;
        store.writeLock.unlock();
    }

    /** Runs the transaction and commits it; if it throws, cancels and rethrows. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
        if (inTransaction) {
            commitTransaction();
        }
    }

    /** A write transaction still open is cancelled. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
    }

    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
