/*
 * Waits on a background thread for a list of load futures and reports the outcome to an optional
 * callback on the main thread. onPreExecute reports onStart, and doInBackground blocks until every
 * future is done or one fails. onPostExecute then turns the returned exception into onError, or
 * into onSuccess when it is null. If the task is cancelled, AsyncTask calls onCancelled instead of
 * onPostExecute. Every callback gets the same read-only list.
 */
package app.util3;

import android.os.AsyncTask;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.LoadResult;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future の完了を待ってコールバックするバックグラウンドタスク。
 *
 * <p>AsyncTask を使用して複数の Future が完了するまで待ち、
 * 成功・失敗をコールバックで通知する。
 */
public class FutureWaitTask extends AsyncTask<Void, Void, Exception> {

    public interface FutureWaitCallback {
        @MainThread
        void onStart(@NonNull List<Future<LoadResult>> futures);

        @MainThread
        void onSuccess(@NonNull List<Future<LoadResult>> futures);

        @MainThread
        void onError(@NonNull Exception e, @NonNull List<Future<LoadResult>> futures);

        @MainThread
        void onCancelled(@NonNull List<Future<LoadResult>> futures);
    }

    private final List<Future<LoadResult>> futures;
    private final FutureWaitCallback callback;

    public FutureWaitTask(final @NonNull List<Future<LoadResult>> futures, final @Nullable FutureWaitCallback callback) {
        // This is a read-only view over the caller's list, not a copy, so later changes to that
        // list show through.
        this.futures = Collections.unmodifiableList(futures);
        this.callback = callback;
    }

    @Override
    protected @Nullable Exception doInBackground(final Void... params) {
        // Futures are waited on in list order, and each is polled with a 100 ms timed get until
        // isDone reports true. The first interruption or execution failure ends the wait and is
        // returned as the result.
        for (final Future<LoadResult> future : futures) {
            while (!future.isDone()) {
                try {
                    future.get(100L, TimeUnit.MILLISECONDS);
                }
                catch (final InterruptedException e) {
                    return e;
                }
                catch (final ExecutionException e) {
                    return e;
                }
                catch (final TimeoutException e) {
                    // 完了するまで待ち続ける
                }
            }
        }
        return null;
    }

    @Override
    protected void onCancelled(final Exception e) {
        if (callback != null) {
            callback.onCancelled(futures);
        }
    }

    @Override
    protected void onPostExecute(final @Nullable Exception result) {
        if (callback == null) {
            return;
        }

        if (result != null) {
            callback.onError(result, futures);
        }
        else {
            callback.onSuccess(futures);
        }
    }

    @Override
    protected void onPreExecute() {
        if (callback == null) {
            return;
        }

        callback.onStart(futures);
    }

}
