/*
 * Runs a two-stage sync for a weakly held activity behind a progress dialog the user cannot
 * dismiss. start fetches item pages into a store from RealmStoreFactory through MyItemFetcher and
 * waits on that future. When that succeeds, startLoading creates three downloaders and waits on
 * the item downloads they return. Success of the second stage dismisses the dialog and calls
 * onSuccess. Errors or cancellation in either stage cancel the futures, tear down tasks,
 * downloaders and dialog, and report through TaskCallback; release also closes the shared store.
 */
package app.download;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.backend.DatabaseException;

import app.dialog2.ProgressDialogFragment;
import app.util.Logger;
import app.util3.GenericFutureWaitTask;
import app.util3.ItemRegistryHelper;
import app.util3.SceneFetchUtils;

public class ThumbnailTaskManager {

	private GenericFutureWaitTask<DownloadProgress[]> fetchTask;
	private GenericFutureWaitTask<LoadResult> loadTask;
	@NonNull
	private final WeakReference<Activity> activityRef;
	private DownloadStore editor;
	private ProgressDialogFragment progressDialog;
	private ThumbnailTaskManager.TaskCallback listener;
	private DownloadStoreFactory sourceFactory;
	private CacheStoreWriter<LoadResult> cacheLoader;
	private PlaylistDownloader<LoadResult> fileLoader;
	private TrackDownloader<LoadResult> uriLoader;

	public ThumbnailTaskManager(Activity activity) {
		this.activityRef = new WeakReference<>(activity);

		this.sourceFactory = new RealmStoreFactory(ButaimeguriApplication.getRealm());
	}

	/**
	 * Stops the waiting tasks first, then shuts down the downloaders and removes the dialog. Each
	 * step clears its field, so a repeated call does nothing further.
	 */
	private void cancelAll() {
		cancelTasks();
		releaseLoaders();
		dismissDialog();
	}

	private void cancelTasks() {
		if (this.fetchTask != null) {
			this.fetchTask.cancel(true);
			this.fetchTask = null;
		}
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
	}

	/**
	 * Downloaders are built only while their fields are null, so they persist until releaseLoaders
	 * clears them. If the activity has been collected, the method returns without starting the
	 * second stage.
	 */
	private void startLoading(@NonNull DownloadStore editor) throws DatabaseException {

		// ✨動的にセットする
		Activity activity = this.activityRef.get();
		if (activity == null) return;
		Context context = activity.getApplicationContext();

		if (context != null) {
			if (cacheLoader == null)
				cacheLoader = new CacheStoreWriter<>(context, sourceFactory);
			if (fileLoader == null)
				fileLoader = new PlaylistDownloader<>(context, sourceFactory);
			if (uriLoader == null)
				uriLoader = new TrackDownloader<>(context, sourceFactory);
		}

		// The cache writer's futures and the playlist and track futures are joined into one list,
		// so a single task waits on all of them.
		List<Future<LoadResult>> futures = ItemRegistryHelper.fetchAllItems(editor, cacheLoader);
		futures.addAll(ItemRegistryHelper.fetchItemsDual(editor, fileLoader, uriLoader));

		loadTask = new GenericFutureWaitTask<>(futures, itemTaskCallback);
		loadTask.execute();
	}

	/**
	 * The store is created on first use and reused by both stages. It stays null while the
	 * activity is gone, and only release closes it.
	 */
	@NonNull
	private DownloadStore openEditor(@NonNull DownloadStoreFactory factory) {

		// Context取得
		Activity activity = this.activityRef.get();

		if (this.editor == null && activity != null) {
			Context context = activity.getApplicationContext();
			if (context != null) {
				this.editor = factory.create(context);
			}
		}
		return editor;
	}

	private void dismissDialog() {
		if (this.progressDialog != null) {
			// Allowing state loss lets the dialog be removed from async callbacks even after the
			// activity has saved its state.
			this.progressDialog.dismissAllowingStateLoss();
			this.progressDialog = null;
		}
	}

	/**
	 * Each downloader is shut down with a zero argument, and its field is cleared in finally even
	 * when interrupted, so the next startLoading builds fresh ones.
	 */
	private void releaseLoaders() {
		if (this.cacheLoader != null) {
			try {
				this.cacheLoader.shutdown(0);
			} catch (InterruptedException e) {
				Logger.error("ItemFetchDownloadTaskManager", e.getMessage(), e.getCause());
			} finally {
				this.cacheLoader = null;
			}
		}
		if (this.fileLoader != null) {
			try {
				this.fileLoader.shutdown(0);
			} catch (InterruptedException e) {
				Logger.error("ItemFetchDownloadTaskManager", e.getMessage(), e.getCause());
			} finally {
				this.fileLoader = null;
			}
		}
		if (this.uriLoader != null) {
			try {
				this.uriLoader.shutdown(0);
			} catch (InterruptedException e) {
				Logger.error("ItemFetchDownloadTaskManager", e.getMessage(), e.getCause());
			} finally {
				this.uriLoader = null;
			}
		}
	}

	public void start(@Nullable TaskCallback listener, FragmentManager manager) {
		// リソースを取得
		Activity activity = this.activityRef.get();
		if (activity == null) {
			Logger.warn("ItemFetchDownloadTaskManager", "Get activity is failed");
			return;
		}

		// プログレスダイアログ表示
		if (this.progressDialog == null) {
			this.progressDialog = ProgressDialogFragment.newInstance(
					activity.getString(R.string.textview_common_process_communication));
			this.progressDialog.setCancelable(false);
			this.progressDialog.show(manager, "FetchWaitProcessDialog");
		}

		this.listener = listener;

		MyItemFetcher fetcher = new MyItemFetcher(openEditor(sourceFactory));

		List<Future<DownloadProgress[]>> futures = new ArrayList<>();

		futures.add(SceneFetchUtils.fetchScenes(fetcher, null));

		this.fetchTask = new GenericFutureWaitTask<>(futures, pageTaskCallback);
		this.fetchTask.execute();
	}

	/**
	 * Cancels everything without notifying the listener, then closes the store so the next
	 * openEditor creates a new one.
	 */
	public void release() {
		cancelAll();

		if (this.editor != null) {
			this.editor.close();
			this.editor = null;
		}
	}

	/**
	 * Stage one callbacks. Success moves on to startLoading with the same store and keeps the
	 * dialog up. A DatabaseException there dismisses the dialog and reports failure without
	 * cancelling tasks.
	 */
	private final GenericFutureWaitTask.GenericFutureWaitListener<DownloadProgress[]> pageTaskCallback
			= new GenericFutureWaitTask.GenericFutureWaitListener<DownloadProgress[]>() {

		private void cancelFutures(@NonNull List<Future<DownloadProgress[]>> futures) {
			for (Future<DownloadProgress[]> future : futures) {
				future.cancel(true);
			}
		}

		@Override
		public void onCancelled(@NonNull List<Future<DownloadProgress[]>> futures) {
			cancelFutures(futures);
			cancelAll();
			if (listener != null) {
				listener.onCancelled();
			}
		}

		@Override
		public void onSuccess(@NonNull List<Future<DownloadProgress[]>> futures) {
			try {

				startLoading(openEditor(sourceFactory));
			} catch (DatabaseException e) {
				dismissDialog();

				// リスナーへ通知
				if (listener != null) {
					listener.onFailure(e);
				}
			}
		}

		@Override
		public void onError(@NonNull Exception e, @NonNull List<Future<DownloadProgress[]>> futures) {
			cancelFutures(futures);
			cancelAll();
			if (listener != null) {
				listener.onFailure(e);
			}
		}
	};

	/**
	 * Stage two callbacks. Success only dismisses the dialog and notifies, and the downloaders
	 * stay alive until cancelAll or release.
	 */
	private final GenericFutureWaitTask.GenericFutureWaitListener<LoadResult> itemTaskCallback
			= new GenericFutureWaitTask.GenericFutureWaitListener<LoadResult>() {

		private void cancelFutures(@NonNull List<Future<LoadResult>> futures) {
			for (Future<LoadResult> future : futures) {
				future.cancel(true);
			}
		}

		@Override
		public void onCancelled(@NonNull List<Future<LoadResult>> futures) {
			cancelFutures(futures);
			cancelAll();
			if (listener != null) {
				listener.onCancelled();
			}
		}

		@Override
		public void onSuccess(@NonNull List<Future<LoadResult>> futures) {
			dismissDialog();
			// リスナーへ通知
			if (listener != null) {
				listener.onSuccess();
			}
		}

		@Override
		public void onError(@NonNull Exception e, @NonNull List<Future<LoadResult>> futures) {
			cancelFutures(futures);
			cancelAll();

			if (listener != null) {
				listener.onFailure(e);
			}
		}
	};

	public interface TaskCallback {
		void onSuccess();

		void onFailure(@NonNull Exception e);

		void onCancelled();
	}
}
