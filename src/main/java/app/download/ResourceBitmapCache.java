/*
 * Specializes BitmapLoader so that DownloadRequest objects can be loaded as bitmaps through the
 * given downloader.
 */
package app.download;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.DownloadRequest;

public class ResourceBitmapCache  extends BitmapLoader<DownloadRequest, FileUriSource> {

    public ResourceBitmapCache(@NonNull AbstractDownloader<FileUriSource, Bitmap> loader) {
        super(loader);
    }

    @NonNull
    @Override
    protected FileUriSource createKey(@NonNull DownloadRequest source) {
        // Each request is wrapped in a new FileUriSource, which becomes its key.
        return new FileUriSource(source);
    }

    @Nullable
    @Override
    protected String getFilePath(@NonNull DownloadRequest source) {
        // The request's cache key is used as the file path and may be null.
        return source.getCacheKey();
    }
}
