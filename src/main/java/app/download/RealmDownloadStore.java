/*
 * Implements DownloadStore on a single Realm instance opened in the constructor and released by
 * close. Each write runs inside executeTransaction, which commits when the lambda returns and
 * rolls back if it throws. The path setters look up an ArDetail by id and change one path field,
 * doing nothing when no row matches. Reads wrap live query results in RealmItemList, whose
 * getItems copies them into an ArrayList of managed objects that stay usable only while this
 * instance is open.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ArDetail;
import app.model.DownloadRequest;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmDownloadStore implements DownloadStore {
    private final Realm realm;
    private final Handler handler;

    /**
     * Used by setName: sets localPath on the matching ArDetail and writes it back within the
     * caller's transaction.
     */
    private static void writeLocalPath(int id, String path, Realm sqLiteDatabase) {
        ArDetail arDetail = sqLiteDatabase.where(ArDetail.class).equalTo("id", id).findFirst();
        if (arDetail == null) {
            return;
        }
        arDetail.setLocalPath(path);
        sqLiteDatabase.insertOrUpdate(arDetail);
    }

    /**
     * Used by setDescription for the tempPath field.
     */
    private static void writeTempPath(int id, String path, Realm sqLiteDatabase) {
        ArDetail arDetail = sqLiteDatabase.where(ArDetail.class).equalTo("id", id).findFirst();
        if (arDetail == null) {
            return;
        }
        arDetail.setTempPath(path);
        sqLiteDatabase.insertOrUpdate(arDetail);
    }

    /**
     * Used by setPath for the previewPath field, which PlaylistDownloader fills.
     */
    private static void writePreviewPath(int id, String path, Realm sqLiteDatabase) {
        ArDetail arDetail = sqLiteDatabase.where(ArDetail.class).equalTo("id", id).findFirst();
        if (arDetail == null) {
            return;
        }
        arDetail.setPreviewPath(path);
        sqLiteDatabase.insertOrUpdate(arDetail);
    }

    /**
     * Each element is upserted in turn inside one transaction, so a failure on any element rolls
     * back the whole batch.
     */
    private static void saveItemsIn(ArDetail[] items, Realm realm) {
        for (ArDetail t : items) {
            realm.insertOrUpdate(t);
        }
    }

    private static void saveFilesIn(DownloadRequest[] items, Realm realm) {
        for (DownloadRequest t : items) {
            realm.insertOrUpdate(t);
        }
    }

    /**
     * deleteAll removes every object of every model class in this Realm, not only ArDetail rows.
     */
    private static void deleteAllItems(Realm realm) {
        realm.deleteAll();
    }

    private Realm getRealm() {
        return this.realm;
    }

    /**
     * The context is only used for its main looper, from which a Handler is built.
     */
    public RealmDownloadStore(@NonNull Context context, @Nullable RealmConfiguration realm) {
        this(context.getMainLooper(), realm);
    }
    public RealmDownloadStore(@NonNull Looper looper, @Nullable RealmConfiguration realm) {
        this(new Handler(looper), realm);
    }
    /**
     * A null configuration takes the Realm.getDefaultInstance() path; otherwise Realm.getInstance
     * is given the supplied configuration.
     */
    public RealmDownloadStore(@NonNull Handler handler, @Nullable RealmConfiguration realm) {
        if (realm == null) {
            this.realm = Realm.getDefaultInstance();
        } else {
            this.realm = Realm.getInstance(realm);
        }
        this.handler = handler;
    }

    @Override
    public void setName(int id, @Nullable String path) {
        getRealm().executeTransaction(realm -> writeLocalPath(id, path, realm));
    }

    @Override
    public void clearAll() {
        getRealm().executeTransaction(realm -> deleteAllItems(realm));
    }

    @Override
    public void close() {
        this.realm.close();
    }

    @Override
    public void setDescription(int id, @Nullable String path) {
        getRealm().executeTransaction(realm -> writeTempPath(id, path, realm));
    }

    @Override
    public void setPath(int id, @Nullable String path) {
        getRealm().executeTransaction(realm -> writePreviewPath(id, path, realm));
    }

    @Override
    public void insertItems(@NonNull ArDetail[] items) {
        getRealm().executeTransaction(realm -> saveItemsIn(items, realm));
    }

    @Override
    public void insertRequests(@NonNull DownloadRequest[] items) {
        getRealm().executeTransaction(realm -> saveFilesIn(items, realm));
    }

    @Nullable
    @Override
    public ArDetail getItem(int id) {
        Realm realm = getRealm();
        // The returned object is managed by this store's Realm, so it must not be used after
        // close().
        return realm.where(ArDetail.class).equalTo("id", id).findFirst();
    }

    @NonNull
    @Override
    public ItemList<ArDetail> loadAll() {
        Realm realm = getRealm();
        return new RealmItemList<>(realm.where(ArDetail.class).findAll());
    }

    @NonNull
    @Override
    public ItemList<ArDetail> loadPage(int num) {
        // Selects ArDetail rows whose tagId equals num.
        Realm realm = getRealm();
        return new RealmItemList<>(
                realm.where(ArDetail.class).equalTo("tagId", num).findAll());
    }

    @NonNull
    @Override
    public ItemList<ArDetail> loadFailed() {
        // Rows with a lastUsedAt value, most recent first.
        Realm realm = getRealm();
        return new RealmItemList<>(
                realm.where(ArDetail.class).isNotNull("lastUsedAt").sort("lastUsedAt", Sort.DESCENDING).findAll());
    }

    @NonNull
    @Override
    public ItemList<ArDetail> loadPending() {
        // Rows with an acquiringTime value, most recent first.
        Realm realm = getRealm();
        return new RealmItemList<>(
                realm.where(ArDetail.class).isNotNull("acquiringTime").sort("acquiringTime", Sort.DESCENDING).findAll());
    }

    @NonNull
    @Override
    public ItemList<DownloadRequest> loadRequests() {
        Realm realm = getRealm();
        return new RealmItemList<>(realm.where(DownloadRequest.class).findAll());
    }

    /**
     * Sorts all ArDetail rows by acquiringTime descending and returns the first row's
     * acquiringTime, or null when the table is empty.
     */
    @Override
    public Long getMaxId() {
        RealmResults<ArDetail> results = getRealm()
                .where(ArDetail.class)
                .sort("acquiringTime", Sort.DESCENDING)
                .findAll();
        ArDetail maxItem;
        if (results.isEmpty()) {
            maxItem = null;
        } else {
            maxItem = results.first();
        }
        return (maxItem != null) ? (maxItem.getAcquiringTime()) : null;
    }

    private static class RealmItemList<T extends io.realm.RealmModel> implements ItemList<T> {

        private final RealmResults<T> results;
        private final Map<Object, io.realm.RealmChangeListener<RealmResults<T>>> cache;

        public RealmItemList(RealmResults<T> results) {
            this(results, new HashMap<>());
        }
        private RealmItemList(RealmResults<T> results, Map<Object, io.realm.RealmChangeListener<RealmResults<T>>> cache) {
            this.results = results;
            this.cache = cache;
        }

        @NonNull
        @Override
        public List<T> getItems() {
            // With rangeEnd -1 the end becomes max(size, -1), which is size, so all rows are
            // copied: 5 rows give indices 0 to 4, and an empty result gives an empty list.
            return subList(0, -1);
        }

        @NonNull
        public List<T> subList(int rangeStart, int rangeEnd) {
            // Throws only when rangeStart exceeds size; the end is the larger of size and
            // rangeStart plus rangeEnd.
            if (size() < rangeStart) {
                throw new IndexOutOfBoundsException();
            }
            int e = Math.max(size(), rangeEnd + rangeStart);
            List<T> list = new ArrayList<>();
            for (int p = rangeStart; p < e; p++) {
                list.add(results.get(p));
            }
            return list;
        }
        public int size() {
            return results.size();
        }
    }
}
