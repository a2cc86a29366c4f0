/*
 * Records where a finished playlist download landed by writing its file Uri, or null on failure,
 * as the ArDetail preview path.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.model.ArDetail;

import java.io.File;

public class PlaylistDownloader<T> extends AbstractDownloader<PlaylistUriSource, T> {
    private final DownloadStoreFactory storeFactory;

    public PlaylistDownloader(@NonNull Context context, @NonNull DownloadStoreFactory storeFactory) {
        super(context);
        this.storeFactory = storeFactory;
    }

    @Override
    protected void onDownloadComplete(PlaylistUriSource source, LoadResult loadResult) {
        try (DownloadStore store = this.storeFactory.create(getContext())) {
            ArDetail file = new ArDetail(source.getSource());
            File output = loadResult.getFile();
            // setPath writes the preview path column, keyed by the id of an ArDetail rebuilt from
            // the source entity.
            store.setPath(file.getId(), (output != null && output.isFile()) ? Uri.fromFile(output).toString() : null);
        }
    }
}
