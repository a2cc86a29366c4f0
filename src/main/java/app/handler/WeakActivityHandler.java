package app.handler;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A main-thread Handler attached to one activity, which it holds only weakly. Code that has just
 * the activity (a network callback, say) posts to it with sendMessage(activity, what); messages to
 * an activity without a handler, or to null, are dropped.
 */
public abstract class WeakActivityHandler extends Handler {
    private static final Map<Activity, WeakActivityHandler> handlers = new WeakHashMap<>();

    private WeakReference<Activity> activity = new WeakReference<>(null);

    public WeakActivityHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Attaches the handler to the activity, replacing any earlier one. savedInstanceState is
     * accepted for the callers' sake; nothing is restored from it.
     */
    public static void attach(@NonNull Activity activity, @Nullable Bundle savedInstanceState,
                              @NonNull WeakActivityHandler handler) {
        handler.activity = new WeakReference<>(activity);
        synchronized (handlers) {
            handlers.put(activity, handler);
        }
    }

    public static void sendMessage(@Nullable Activity activity, int what) {
        if (activity == null) {
            return;
        }
        WeakActivityHandler handler;
        synchronized (handlers) {
            handler = handlers.get(activity);
        }
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /** The attached activity, or null once it is gone. */
    @Nullable
    protected Activity getActivity() {
        return activity.get();
    }

    @Override
    public final void handleMessage(@NonNull Message msg) {
        handleActivityMessage(msg);
    }

    protected abstract void handleActivityMessage(@NonNull Message msg);
}
