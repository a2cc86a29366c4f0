/*
 * Downloads one Uri into a fresh temp file in the app cache directory and fans the outcome out to
 * each registered listener for each registered item. call() marks the task inactive once the
 * download ends, waits for in-flight registrations, broadcasts onError, converts the LoadResult
 * through the ResultHandler, then broadcasts onLoaded and stores the output. addItem and
 * addListener register only while the task is active, which tells callers whether they joined in
 * time.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util3.StorageDirHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

class FetchTask<TItem, TResult> implements Callable<TResult> {

    private final Uri uri;
    private final TItem item;
    private final Context context;
    private final FileProcessor<UriProvider> tempFileCreator;
    private final ResultHandler<TResult> processor;
    private final ListenerBroadcaster<TItem, TResult> listeners;
    private final AtomicBoolean active;
    /**
     * Counts addItem and addListener calls that are between their two active checks; call() waits
     * for it to reach zero before broadcasting.
     */
    private final AtomicInteger pendingCallers;
    private final AtomicReference<LoadResult> result;
    private final AtomicReference<TResult> output;

    FetchTask(@NonNull Uri uri, @NonNull TItem item, @NonNull Context context, @NonNull FileProcessor<UriProvider> tempFileCreator, @NonNull ResultHandler<TResult> processor) {
        this.uri = uri;
        this.item = item;
        this.context = context;
        this.tempFileCreator = tempFileCreator;
        this.processor = processor;

        this.listeners = new ListenerBroadcaster<>();
        this.active = new AtomicBoolean(true);
        this.pendingCallers = new AtomicInteger(0);
        this.result = new AtomicReference<>();
        this.output = new AtomicReference<>();
    }

    @NonNull
    private LoadResult downloadFile(@NonNull Uri uri) {
        File file = StorageDirHelper.getAppCacheDir(context);
        FileDownloader2 downloader = new FileDownloader2(file);
        try {
            return downloader.downloadUri(uri, tempFileCreator.process(file));
        } catch (IOException e) {
            return new LoadResult(e);
        }
    }
    public void addItem(@NonNull TItem item) {
        if (!active.get()) {
            return;
        }
        pendingCallers.incrementAndGet();
        try {
            // Re-checked after the increment: call() clears active before waiting on
            // pendingCallers, so either this call sees false and backs out, or call() waits until
            // it has registered.
            if (!active.get()) {
                return;
            }
            listeners.addItem(item);
        } finally {
            pendingCallers.decrementAndGet();
        }
    }

    /**
     * Returns false once the download has ended, telling the caller its listener will not be
     * called by this task.
     */
    public boolean addListener(@NonNull LoadCallback<TItem, TResult> listener) {
        if (!active.get()) {
            return false;
        }
        pendingCallers.incrementAndGet();
        try {
            if (!active.get()) {
                return false;
            }
            listeners.addListener(listener);
        } finally {
            pendingCallers.decrementAndGet();
        }
        return true;
    }

    @Override
    public TResult call() throws Exception {
        LoadResult loadResult;
        TResult output = null;
        try {
            try {
                loadResult = downloadFile(uri);
                result.set(loadResult);
            } finally {
                // Cleared in finally so registration stops even when the download throws.
                active.set(false);
            }
            // Wait for callers that passed the active check to finish registering.
            int steps = 0;
            // Busy-checks up to 5000 times before falling back to the yielding loop below; a
            // registration that ends after 10 checks, for example, leaves both loops without any
            // sleep.
            while (steps < 5000 && pendingCallers.get() != 0) {
                steps++;
            }
            while (pendingCallers.get() > 0) {
                Thread.sleep(0);
            }
            listeners.onError(item, loadResult);
            output = processor.handle(loadResult);
            return output;
        } finally {
            // onLoaded runs even if the download or the handler threw, in that case with a null
            // output. The output is stored after that, and since the future completes only after
            // call() returns, a done future means getOutput is set.
            try {
                listeners.onLoaded(item, output);
            } finally {
                this.output.set(output);
            }
        }
    }

    @Nullable
    public LoadResult getResult() {
        return result.get();
    }

    @Nullable
    public TResult getOutput() {
        return output.get();
    }

    /**
     * Each callback is called once for every item, so two listeners and three items give six
     * calls; the sets drop a repeated listener or item.
     */
    private static class ListenerBroadcaster<TItem, TResult> implements LoadCallback<TItem, TResult> {

        private final Set<LoadCallback<TItem, TResult>> callbacks;
        private final Set<TItem> items;

        public ListenerBroadcaster() {
            this.callbacks = new HashSet<>();
            this.items = new HashSet<>();
        }

        @Override
        public void onError(@NonNull TItem item, @NonNull LoadResult loadResult) {
            Set<LoadCallback<TItem, TResult>> callbackCopy;
            Set<TItem> itemCopy;
            // Both sets are copied under their own locks and iterated outside them, so a callback
            // can register more listeners or items without blocking or changing the loop.
            synchronized (callbacks) {
                callbackCopy = new HashSet<>(callbacks);
            }
            synchronized (items) {
                items.add(item);
                itemCopy = new HashSet<>(items);
            }

            for (LoadCallback<TItem, TResult> callback : callbackCopy) {
                for (TItem item1 : itemCopy) {
                    callback.onError(item1, loadResult);
                }
            }
        }

        @Override
        public void onLoaded(@NonNull TItem item, @Nullable TResult result) {
            Set<LoadCallback<TItem, TResult>> callbackCopy;
            Set<TItem> itemCopy;
            synchronized (callbacks) {
                callbackCopy = new HashSet<>(callbacks);
            }
            synchronized (items) {
                items.add(item);
                itemCopy = new HashSet<>(items);
            }

            for (LoadCallback<TItem, TResult> callback : callbackCopy) {
                for (TItem item1 : itemCopy) {
                    callback.onLoaded(item1, result);
                }
            }
        }

        public void addItem(@NonNull TItem item) {
            synchronized (items) {
                items.add(item);
            }
        }

        public void addListener(@NonNull LoadCallback<TItem, TResult> listener) {
            synchronized (callbacks) {
                callbacks.add(listener);
            }
        }
    }
}
