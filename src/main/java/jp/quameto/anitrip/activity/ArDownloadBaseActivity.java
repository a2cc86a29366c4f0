/*
 * Saves badges and downloads their files for subclasses. onCreate opens a store session. loadItems
 * saves the badges into that session and queues work on three downloaders, creating any that are
 * missing. startDownload waits on the returned futures through a FutureWaitTask while a
 * non-cancelable progress dialog shows. On pause, cancelAll cancels the wait task, shuts down and
 * clears each downloader, and dismisses the dialog. The session lasts from onCreate to onDestroy,
 * so loadItems may only be called in between.
 */
package jp.quameto.anitrip.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.Future;

import app.dialog2.ProgressDialogFragment;
import app.download.AbstractDownloader;
import app.download.CacheStoreWriter;
import app.download.DownloadStore;
import app.download.DownloadStoreFactory;
import app.download.LoadResult;
import app.download.PlaylistDownloader;
import app.download.RealmStoreFactory;
import app.download.TrackDownloader;
import app.model.Badge;
import app.util.Logger;
import app.util3.FutureWaitTask;
import app.util3.ItemRegistryHelper;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.backend.DatabaseException;

/**
 * A screen that downloads the files of badges, as DownloadBaseFragment does for fragments: the
 * futures are waited on behind a progress dialog, and everything stops on pause.
 */
public class ArDownloadBaseActivity extends BaseActivity {

    /**
     * The three downloaders are created by loadItems when null and reset to null by cancelAll, so
     * null means none exists yet.
     */
    private CacheStoreWriter<LoadResult> primaryLoader;
    private TrackDownloader<LoadResult> secondaryLoader;
    private PlaylistDownloader<LoadResult> tertiaryLoader;
    /**
     * Non-null only while a dialog is showing; startDownload checks it so a second dialog is not
     * stacked on the first.
     */
    private ProgressDialogFragment waitDialog;
    private FutureWaitTask currentTask;
    /**
     * storage builds both the session and the downloaders; session is where loadItems saves
     * badges, and it is closed in onDestroy.
     */
    private DownloadStoreFactory storage;
    private DownloadStore session;

    /**
     * dismissAllowingStateLoss lets this run from a late callback after the state is saved without
     * throwing IllegalStateException.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismissAllowingStateLoss();
            waitDialog = null;
        }
    }

    private void cancelFutures(@NonNull List<Future<LoadResult>> futures) {
        for (Future<LoadResult> future : futures) {
            // Only futures still running are cancelled; cancel(true) may interrupt the thread that
            // runs one.
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
            }
        }
    }

    private void shutdown(@Nullable AbstractDownloader loader) {
        if (loader == null) return;
        try {
            // An interrupt is only logged, not rethrown, so cancelAll still goes on to shut down
            // the remaining downloaders.
            loader.shutdown(0L);
        } catch (InterruptedException e) {
            Logger.error("ArDownloadBaseActivity", e.getMessage(), e.getCause());
        }
    }

    private void cancelAll() {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        shutdown(primaryLoader);
        // Clearing each field makes the next loadItems build a new downloader instead of reusing
        // one that was shut down.
        primaryLoader = null;
        shutdown(secondaryLoader);
        secondaryLoader = null;
        shutdown(tertiaryLoader);
        tertiaryLoader = null;
        dismissWaitDialog();
    }

    /**
     * Saves the badges and queues the download of their files; the returned list is mutable.
     */
    @NonNull
    protected List<Future<LoadResult>> loadItems(@NonNull List<Badge> badges) throws DatabaseException {
        // If saving throws DatabaseException, nothing below runs and no new download is queued.
        ItemRegistryHelper.saveItems(session, badges);

        if (primaryLoader == null) {
            primaryLoader = new CacheStoreWriter<>(this, storage);
        }
        if (secondaryLoader == null) {
            secondaryLoader = new TrackDownloader<>(this, storage);
        }
        if (tertiaryLoader == null) {
            tertiaryLoader = new PlaylistDownloader<>(this, storage);
        }
        // The primary downloader fetches by id on its own, while the other two are passed to the
        // helper as a pair; the result holds the primary futures first, then the pair's, and the
        // addAll needs the helper's list to be mutable.
        List<Future<LoadResult>> futures = ItemRegistryHelper.fetchItemsById(session, primaryLoader, badges);
        futures.addAll(ItemRegistryHelper.fetchItemsDualById(session, tertiaryLoader, secondaryLoader, badges));
        return futures;
    }

    /**
     * Waits on the futures behind a progress dialog the user cannot cancel, then tells callback.
     */
    protected void startDownload(@NonNull final List<Future<LoadResult>> futures,
                                 @NonNull final FutureWaitTask.FutureWaitCallback callback) {
        // Showing a fragment after the state is saved would throw, so no dialog is shown then, and
        // none for an empty list; the task is started in every case.
        if (waitDialog == null && !futures.isEmpty() && !getSupportFragmentManager().isStateSaved()) {
            waitDialog = ProgressDialogFragment.newInstance(getString(R.string.textview_common_process_communication));
            waitDialog.setCancelable(false);
            waitDialog.show(getSupportFragmentManager(), "DownloadWaitProcessDialog");
        }

        // Every outcome dismisses the dialog before the caller hears of it, and cancel and error
        // also cancel the futures still running; onStart is not passed on.
        currentTask = new FutureWaitTask(futures, new FutureWaitTask.FutureWaitCallback() {
            @Override
            public void onStart(@NonNull List<Future<LoadResult>> futures) {
            }

            @Override
            public void onCancelled(@NonNull List<Future<LoadResult>> futures) {
                dismissWaitDialog();
                cancelFutures(futures);
                callback.onCancelled(futures);
            }

            @Override
            public void onSuccess(@NonNull List<Future<LoadResult>> futures) {
                dismissWaitDialog();
                callback.onSuccess(futures);
            }

            @Override
            public void onError(@NonNull Exception e, @NonNull List<Future<LoadResult>> futures) {
                dismissWaitDialog();
                cancelFutures(futures);
                callback.onError(e, futures);
            }
        });
        currentTask.execute();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, right after the base layout is set, because loadItems and the downloaders
        // depend on it.
        storage = new RealmStoreFactory(ButaimeguriApplication.getRealm());
        session = storage.create(this);
    }

    @Override
    protected void onPause() {
        // Downloads do not outlive the visible screen; a subclass must call loadItems and
        // startDownload again after resuming.
        cancelAll();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closed here rather than on pause, so loadItems can still save into it after a resume.
        session.close();
        super.onDestroy();
    }
}
