/*
 * Fetches the user's items into a new download store and reports the outcome. startFetch first
 * cancels any fetch in progress. It then wraps a single SceneFetchUtils future in a
 * GenericFutureWaitTask. Every outcome closes the store before calling the caller's callback. On
 * success, the pending items are first handed to onItemsLoaded. onDestroy cancels a fetch that is
 * still running.
 */
package jp.quameto.anitrip.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import app.download.DownloadProgress;
import app.download.DownloadStore;
import app.download.DownloadStoreFactory;
import app.download.MyItemFetcher;
import app.download.RealmStoreFactory;
import app.download.model.DownloadTaskInfo;
import app.util3.GenericFutureWaitTask;
import app.util3.SceneFetchUtils;

import jp.quameto.anitrip.ButaimeguriApplication;

/**
 * A screen that fetches the user's items (myitem) into the download store.
 */
public class ItemFetchBaseActivity extends BaseActivity {

    public interface FetchCallback {
        void onSuccess();

        void onCancelled();

        void onError(@NonNull Exception e);
    }

    /**
     * Created by getDownloadStoreFactory on first use and reused afterward.
     */
    private DownloadStoreFactory storeFactory;
    /**
     * At most one fetch at a time; cancelFetch cancels it and clears the field.
     */
    private GenericFutureWaitTask<DownloadProgress[]> fetchTask;

    @NonNull
    public DownloadStoreFactory getDownloadStoreFactory() {
        if (storeFactory == null) {
            storeFactory = new RealmStoreFactory(ButaimeguriApplication.getRealm());
        }
        return storeFactory;
    }

    /**
     * Fetches every page of items, or only those after since, into the store. On success the
     * items still to be downloaded go to onItemsLoaded before the callback hears it.
     */
    public void startFetch(@Nullable Long since, @NonNull final FetchCallback callback) {
        cancelFetch();
        // Each fetch opens its own store, and the callback that ends the fetch closes it.
        final DownloadStore store = getDownloadStoreFactory().create(getApplicationContext());
        List<Future<DownloadProgress[]>> futures = new ArrayList<>();
        futures.add(SceneFetchUtils.fetchScenes(new MyItemFetcher(store), since));

        fetchTask = new GenericFutureWaitTask<>(futures, new GenericFutureWaitTask.GenericFutureWaitListener<DownloadProgress[]>() {
            @Override
            public void onSuccess(@NonNull List<Future<DownloadProgress[]>> futures) {
                // The pending items are read and copied into a new list while the store is still
                // open; close comes only after onItemsLoaded returns.
                List<DownloadTaskInfo> items = new ArrayList<>(store.loadPending().getItems());
                onItemsLoaded(items);
                store.close();
                callback.onSuccess();
            }

            @Override
            public void onError(@NonNull Exception e, @NonNull List<Future<DownloadProgress[]>> futures) {
                store.close();
                callback.onError(e);
            }

            @Override
            public void onCancelled(@NonNull List<Future<DownloadProgress[]>> futures) {
                store.close();
                callback.onCancelled();
            }
        });
        fetchTask.execute();
    }

    /**
     * Hears the items still to be downloaded after a fetch; does nothing by default.
     */
    protected void onItemsLoaded(@NonNull List<DownloadTaskInfo> taskInfoList) {
    }

    private void cancelFetch() {
        if (fetchTask != null) {
            fetchTask.cancel(true);
            // Clearing the field lets startFetch and onDestroy call this again without cancelling
            // the same task twice.
            fetchTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A fetch still running when the screen is destroyed is cancelled.
        cancelFetch();
        super.onDestroy();
    }
}
