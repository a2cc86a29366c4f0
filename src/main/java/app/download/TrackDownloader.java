/*
 * Records where a finished track download landed by writing its file Uri, or null on failure, as
 * the ArDetail temp path.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.model.ArDetail;

import java.io.File;

public class TrackDownloader<T> extends AbstractDownloader<TrackUriSource, T> {
    private final DownloadStoreFactory storeFactory;

    public TrackDownloader(@NonNull Context context, @NonNull DownloadStoreFactory storeFactory) {
        super(context);
        this.storeFactory = storeFactory;
    }

    @Override
    protected void onDownloadComplete(TrackUriSource source, LoadResult loadResult) {
        try (DownloadStore store = this.storeFactory.create(getContext())) {
            ArDetail file = new ArDetail(source.getSource());
            File result = loadResult.getFile();
            // setDescription writes the tempPath column, keyed by the id of an ArDetail rebuilt
            // from the source entity.
            store.setDescription(file.getId(), (result != null && result.isFile()) ? Uri.fromFile(result).toString() : null);
        }
    }
}
