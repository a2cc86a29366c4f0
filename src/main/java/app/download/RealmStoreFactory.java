/*
 * Builds a new RealmDownloadStore on each create call with the stored configuration, where null
 * means Realm's default instance.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.RealmConfiguration;

public class RealmStoreFactory implements DownloadStoreFactory {
    private final RealmConfiguration realm;
    private final Looper looper = null;
    private final Handler handler = null;

    public RealmStoreFactory(@Nullable RealmConfiguration realm) {
        this.realm = realm;
    }

    @NonNull
    @Override
    public DownloadStore create(@NonNull Context context) {
        if (this.looper != null)
            return new RealmDownloadStore(this.looper, realm);
        else if (this.handler != null)
            return new RealmDownloadStore(handler, realm);
        // looper and handler are fixed at null, so every store is built from the context and its
        // main looper.
        return new RealmDownloadStore(context, this.realm);
    }
}
