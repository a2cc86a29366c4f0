/*
 * Generic form of the future wait: doInBackground blocks until every future in the list is done.
 * The main-thread callback then receives onError with the first failure, or onSuccess when there
 * was none, or onCancelled if the task was cancelled. There is no start notification, and a null
 * callback makes the task wait without reporting anything.
 */
package app.util3;

import android.os.AsyncTask;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * ジェネリック型対応の Future 待ちタスク。
 *
 * <p>AsyncTask を使用して複数の Future が完了するまで待ち、
 * 成功・失敗・キャンセルをコールバックで通知する。
 *
 * @param <T> Future の型
 */
public class GenericFutureWaitTask<T> extends AsyncTask<Void, Void, Exception> {

    public interface GenericFutureWaitListener<T> {
        @MainThread
        void onSuccess(@NonNull List<Future<T>> futures);

        @MainThread
        void onError(@NonNull Exception e, @NonNull List<Future<T>> futures);

        @MainThread
        void onCancelled(@NonNull List<Future<T>> futures);
    }

    private final List<Future<T>> futures;
    private final GenericFutureWaitListener<T> callback;

    public GenericFutureWaitTask(final @NonNull List<Future<T>> futures, final @Nullable GenericFutureWaitListener<T> callback) {
        this.futures = Collections.unmodifiableList(futures);
        this.callback = callback;
    }

    @Override
    protected @Nullable Exception doInBackground(final Void... params) {
        // Each future is polled with a 100 ms timed get until isDone is true. A timeout only
        // repeats the poll, while an interruption or an ExecutionException stops the loop and
        // becomes the result.
        for (final Future<T> future : futures) {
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
    protected void onCancelled(final @Nullable Exception e) {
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

}
