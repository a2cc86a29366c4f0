/*
 * Runs downloads on a three-thread pool and merges requests for the same Uri into one FetchTask.
 * enqueue creates and submits a task on the first request for a Uri, attaching a listener that
 * saves each result through onDownloadComplete and then frees the Uri. Later requests join the
 * running task, or, once it has stopped accepting listeners, get a pool job that waits for its
 * future and replays the result. Subclasses supply onDownloadComplete and may override createTask.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class AbstractDownloader<T extends UriProvider, U> {

    private final Context context;
    private final ExecutorService executor;
    private final FileProcessor<UriProvider> tempFileCreator;
    /**
     * Guarded by its own lock because pool threads remove entries without holding the downloader's
     * monitor.
     */
    private final HashMap<Uri, PendingTask<T, U>> pendingTasks;

    public AbstractDownloader(@NonNull Context context) {
        this(context, new TempFileCreator());
    }

    protected AbstractDownloader(@NonNull Context context, @NonNull FileProcessor<UriProvider> tempFileCreator) {
        // Downloads and the waiting jobs from enqueue share these three threads.
        this.executor = Executors.newFixedThreadPool(3);
        // The application context is kept so the downloader does not hold on to a shorter-lived
        // context passed in, such as an Activity.
        this.context = context.getApplicationContext();
        this.tempFileCreator = tempFileCreator;
        this.pendingTasks = new HashMap<>();
    }

    /**
     * Replays a task's outcome to one late listener. It blocks on the future if the task is still
     * running and rethrows the task's own exception or error rather than the ExecutionException
     * wrapper, then calls onError and onLoaded in the order FetchTask.call uses.
     */
    private static Object awaitAndNotify(Future<?> future, FetchTask<?, ?> task, LoadCallback listener, UriProvider item) throws Exception {
        Object output;
        if (!future.isDone()) {
            try {
                output = future.get();
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Exception) {
                    throw (Exception) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                } else {
                    throw e;
                }
            }
        } else {
            // A done future means call() has returned, and call() stores its output before
            // returning, so this value is the final one.
            output = task.getOutput();
        }
        listener.onError(item, task.getResult());
        listener.onLoaded(item, output);
        return output;
    }

    @NonNull
    public Future<U> enqueue(
            @NonNull T item,
            @NonNull ResultHandler<U> processor,
            @NonNull LoadCallback<T, U> listener
    ) {
        final Uri uri = item.getUri();

        // onError saves the result through onDownloadComplete before the caller's listener runs.
        LoadCallback<T, U> completingListener = new LoadCallback<T, U>() {
            @Override
            public void onError(@NonNull T item, @NonNull LoadResult result) {
                onDownloadComplete(item, result);
                listener.onError(item, result);
            }

            @Override
            public void onLoaded(@NonNull T item, @Nullable U result) {
                listener.onLoaded(item, result);
            }
        };
        // onLoaded also frees the uri in a finally block, so a later enqueue starts a fresh download.
        LoadCallback<T, U> cleanupListener = new LoadCallback<T, U>() {
            @Override
            public void onError(@NonNull T item, @NonNull LoadResult result) {
                completingListener.onError(item, result);
            }

            @Override
            public void onLoaded(@NonNull T item, @Nullable U result) {
                try {
                    listener.onLoaded(item, result);
                } finally {
                    synchronized (pendingTasks) {
                        pendingTasks.remove(uri);
                    }
                }
            }
        };
        // Holding this monitor across the lookup and the put keeps two concurrent enqueue calls
        // for one Uri from both starting a download.
        synchronized (this) {
            PendingTask<T, U> pendingTask;
            synchronized (pendingTasks) {
                pendingTask = pendingTasks.get(uri);
            }
            if (pendingTask == null) {
                FetchTask<T, U> newTask = createTask(uri, item, processor);
                newTask.addListener(cleanupListener);
                Future<U> future = this.executor.submit(newTask);
                pendingTask = new PendingTask<>(newTask, future);
                synchronized (pendingTasks) {
                    this.pendingTasks.put(uri, pendingTask);
                }
                return future;
            }
            // Adding the item first means every listener already on the task, including the first
            // caller's saving listener, is also called for this item; addItem does nothing if the
            // task is no longer active.
            FetchTask<T, U> pendingRequest = pendingTask.getTask();
            Future<U> future = pendingTask.getFuture();
            // If addListener returns false, the download has already ended and the result is
            // delivered through awaitAndNotify on the pool: saved, but the uri, which a newer task may
            // hold by then, is not freed.
            pendingRequest.addItem(item);
            return pendingRequest.addListener(listener)
                    ? future
                    : this.executor.submit(() -> (U) awaitAndNotify(future, pendingRequest, completingListener, item));
        }
    }

    @NonNull
    protected Context getContext() {
        return this.context;
    }

    protected FetchTask<T, U> createTask(
            @NonNull Uri uri,
            @NonNull T item,
            @NonNull ResultHandler<U> processor
    ) {
        return new FetchTask<>(uri, item, context, tempFileCreator, processor);
    }

    /**
     * Waits at most timeout milliseconds and ignores whether the pool actually finished; once shut
     * down, the executor rejects later enqueue or submit calls.
     */
    public void shutdown(long timeout) throws InterruptedException {
        if (executor.isTerminated()) {
            return;
        }
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
        executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets subclasses run extra work on the same three-thread pool.
     */
    protected Future<U> submit(@NonNull Callable<U> callable) {
        return executor.submit(callable);
    }

    /**
     * Called on a pool thread for items of a finished download, before the caller's onError, with
     * the LoadResult whether the download succeeded or failed.
     */
    protected abstract void onDownloadComplete(T source, LoadResult loadResult);

    private static class PendingTask<T, U> {

        private final FetchTask<T, U> task;
        private final Future<U> future;

        public PendingTask(@NonNull FetchTask<T, U> task, @NonNull Future<U> future) {
            this.task = task;
            this.future = future;
        }

        @NonNull
        public FetchTask<T, U> getTask() {
            return task;
        }

        @NonNull
        public Future<U> getFuture() {
            return future;
        }
    }
}
