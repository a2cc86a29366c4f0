package g7;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * Hands a result to onResult on the main thread.
 */
public abstract class ResultCallback<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onResult(@Nullable T result);

    public void deliver(@Nullable final T result) {
        handler.post(() -> onResult(result));
    }
}
