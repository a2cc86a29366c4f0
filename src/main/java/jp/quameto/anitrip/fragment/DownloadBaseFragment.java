/*
 * Turns a list of badges into download futures, waits for them in the background behind a progress
 * dialog, and reports the outcome to a caller's callback. storage and session are built in
 * onCreateView, and the three loaders are created lazily from storage on first use, so submitAll
 * and startDownload are meant to run between onCreateView and onDestroyView. A subclass calls
 * submitAll and then passes the returned futures to startDownload. onPause cancels the wait task,
 * shuts the loaders down and drops them, so the next download builds fresh loaders; onDestroyView
 * closes the session.
 */
package jp.quameto.anitrip.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import app.alert.AlertDialog2;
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

import java.util.List;
import java.util.concurrent.Future;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

public class DownloadBaseFragment extends BaseFragment {

    /**
     * Each loader slot stays null until its getter needs it, and releaseLoaders sets it back to
     * null.
     */
    private PlaylistDownloader<LoadResult> tertiaryLoader;
    private TrackDownloader<LoadResult> secondaryLoader;
    private CacheStoreWriter<LoadResult> primaryLoader;
    private ProgressDialogFragment waitDialog;
    /**
     * Holds the last wait task started by startDownload; cancelAll cancels it but leaves the
     * reference in place.
     */
    private FutureWaitTask currentTask;
    private DownloadStoreFactory storage;
    private DownloadStore session;

    public DownloadBaseFragment() {
    }

    /**
     * Futures that are already finished or cancelled are skipped; cancel(true) allows a running
     * one to be interrupted.
     */
    private void cancelFutures(@NonNull List<Future<LoadResult>> futures) {
        for (Future<LoadResult> future : futures) {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
            }
        }
    }

    /**
     * Builds the loader lazily on the current storage, so it must not be called before
     * onCreateView has set storage.
     */
    private CacheStoreWriter<LoadResult> getPrimaryLoader(@NonNull Activity context) {
        if (primaryLoader == null) {
            primaryLoader = new CacheStoreWriter<>(context, storage);
        }

        return primaryLoader;
    }

    private TrackDownloader<LoadResult> getSecondaryLoader(@NonNull Activity context) {
        if (secondaryLoader == null) {
            secondaryLoader = new TrackDownloader<>(context, storage);
        }
        return secondaryLoader;
    }

    private PlaylistDownloader<LoadResult> getTertiaryLoader(@NonNull Activity context) {
        if (tertiaryLoader == null) {
            tertiaryLoader = new PlaylistDownloader<>(context, storage);
        }
        return tertiaryLoader;
    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismissAllowingStateLoss();
            waitDialog = null;
        }
    }

    /**
     * An InterruptedException from shutdown is logged instead of thrown, so releaseLoaders still
     * goes on to the remaining loaders.
     */
    private void waitForTask(AbstractDownloader task) {

        if (task == null) return;

        try {
            task.shutdown(0L);
        } catch (InterruptedException e) {
            Logger.error("ArDownloadBaseFragment", e.getMessage(), e.getCause());
        }
    }

    /**
     * Each slot is nulled after shutdown, so the getters build a new loader for the next download
     * instead of reusing one that was shut down.
     */
    private void releaseLoaders() {

        waitForTask(primaryLoader);
        primaryLoader = null;

        waitForTask(secondaryLoader);
        secondaryLoader = null;

        waitForTask(tertiaryLoader);
        tertiaryLoader = null;
    }

    /**
     * Steps run in this order: the wait task stops first, then the loaders it waits on, then the
     * dialog that shows its progress.
     */
    private void cancelAll() {

        if(currentTask != null) {
            currentTask.cancel(true);
        }

        releaseLoaders();
        dismissWaitDialog();
    }

    protected void startDownload(@NonNull final List<Future<LoadResult>> futures,
                                 @NonNull final FutureWaitTask.FutureWaitCallback callback) {

        // The dialog appears only when none is already up, there is work to wait for, and the
        // fragment manager has not saved its state, because showing a fragment dialog after state
        // is saved throws. With an empty list no dialog appears, but the wait task still runs.
        if (waitDialog == null && !futures.isEmpty() && !getActivity().getSupportFragmentManager().isStateSaved()) {
            String message = getActivity().getString(R.string.textview_common_process_communication);
            waitDialog = ProgressDialogFragment.newInstance(message);
            // The dialog is not cancelable, so it stays until one of the wrapped callbacks below
            // dismisses it.
            waitDialog.setCancelable(false);
            waitDialog.show(getActivity().getSupportFragmentManager(), "DownloadWaitProcessDialog");
        }

        // Wraps the caller's callback so that each terminal outcome first dismisses the dialog; on
        // cancel and on error, unfinished futures are also cancelled before the call is forwarded.
        // onStart is not forwarded.
        FutureWaitTask.FutureWaitCallback callback2 = new FutureWaitTask.FutureWaitCallback() {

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
        };

        currentTask = new FutureWaitTask(futures, callback2);
        currentTask.execute();
    }

    protected void showAlertDialog(@StringRes int titleId,
                                   @StringRes final int messageId,
                                   @StringRes final int buttonId,
                                   @Nullable final DialogInterface.OnClickListener clickListener) {

        // Skipped when the fragment is detached, because the builder needs an activity.
        if (getActivity() != null) {
            new AlertDialog2.AlertDialogBuilder(getActivity())
                    .setTitle(titleId)
                    .setMessage(messageId)
                    .setPositiveButton(buttonId, clickListener)
                    .create()
                    .show();
        }

    }

    @NonNull
    protected List<Future<LoadResult>> submitAll(@NonNull final List<Badge> badges) {
        // Badges are saved to the session before the activity check, so they are stored even if
        // that check then throws.
        ItemRegistryHelper.saveItems(session, badges);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException("Activity is null!");
        }

        // futures2 is appended to the list returned here, so the result holds the primary loader's
        // futures first and the combined tertiary and secondary ones after them.
        List<Future<LoadResult>> futures = ItemRegistryHelper.fetchItemsById(session, getPrimaryLoader(activity), badges);
        List<Future<LoadResult>> futures2 = ItemRegistryHelper.fetchItemsDualById(session,
                getTertiaryLoader(activity), getSecondaryLoader(activity), badges);
        futures.addAll(futures2);

        return futures;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The session follows the view lifecycle: it is opened here and closed in onDestroyView.
        this.storage = new RealmStoreFactory(ButaimeguriApplication.getRealm());
        this.session = storage.create(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        this.session.close();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Any download still in progress is cancelled whenever the fragment pauses.
        cancelAll();
        super.onPause();
    }
}
