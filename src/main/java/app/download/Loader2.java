package app.download;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Starts loading a source; the progress entries arrive through the returned Future.
 */
public interface Loader2<T> {

    /**
     * @param source The data source to load.
     * @param maxSize The maximum size.
     * @return A Future that resolves to the download progress entries.
     */
    public @NonNull Future<DownloadProgress[]> load(@NonNull T source, long maxSize);
}
