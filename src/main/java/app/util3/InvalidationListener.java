/*
 * Holds the target view only through a weak reference, so the listener does not keep the view
 * alive. register and unregister add and remove this listener on the application-wide data holder.
 */
package app.util3;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.Invalidatable;
import app.user.DataHolder;

import jp.quameto.anitrip.ButaimeguriApplication;

/**
 * データ変更の通知を受けたら印を付けておき、
 * invalidateIfDirty() の呼び出し時に対象ビューを一度だけ再描画するリスナ。
 */
public class InvalidationListener implements DataHolder.Listener {

    @NonNull
    private final AtomicBoolean dirty = new AtomicBoolean();

    @NonNull
    private final WeakReference<Invalidatable> viewRef;

    public InvalidationListener(@NonNull Invalidatable view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void onDataChanged() {
        dirty.set(true);
    }

    public void register() {
        ButaimeguriApplication.getDataHolder().addListener(this);
    }

    public void invalidateIfDirty() {
        // getAndSet clears the flag in the same atomic step that reads it. A change reported right
        // after the read sets the flag again for the next call instead of being lost.
        boolean wasDirty = dirty.getAndSet(false);
        if (wasDirty) {
            // Nothing happens if the view has already been collected.
            Invalidatable view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void unregister() {
        ButaimeguriApplication.getDataHolder().removeListener(this);
    }


}
