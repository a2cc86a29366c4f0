/*
 * Saves each finished file download as a DownloadRequest whose local uri points at the downloaded
 * file.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.model.DownloadRequest;

import java.io.File;

public class FileDownloader<T> extends AbstractDownloader<FileUriSource, T> {
    private final DownloadStoreFactory storeFactory;

    public FileDownloader(@NonNull Context context, @NonNull DownloadStoreFactory storeFactory) {
        super(context);
        this.storeFactory = storeFactory;
    }

    @Override
    protected void onDownloadComplete(FileUriSource source, LoadResult loadResult) {
        // A new store is opened per completion and closed by try-with-resources; the local uri is
        // a file Uri only when the download left a regular file, otherwise null.
        try (DownloadStore store = this.storeFactory.create(getContext())) {
            DownloadRequest input = new DownloadRequest(source.getSource());
            File output = loadResult.getFile();
            if (output != null && output.isFile()) {
                input.setLocalUri(Uri.fromFile(output).toString());
            } else input.setLocalUri(null);
            store.insertRequests(new DownloadRequest[]{input});
        }
    }
}
