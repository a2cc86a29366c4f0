/*
 * Builds a non-null DownloadStore from an Android Context.
 */
package app.download;

import android.content.Context;

import androidx.annotation.NonNull;

public interface DownloadStoreFactory {

    public @NonNull DownloadStore create(@NonNull Context context);
}
