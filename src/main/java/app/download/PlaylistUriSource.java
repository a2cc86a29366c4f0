/*
 * Adapts an ArDetail for the downloader: the entity built from it supplies the Uri to fetch, and
 * getSource returns it so PlaylistDownloader can rebuild the ArDetail and find its id.
 */
package app.download;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.model.DownloadTaskEntity;

import app.model.Badge;

import app.model.ArDetail;

/**
 * localModel is always null from this constructor, so the uri is parsed from
 * source.getLogoSquareUri().
 */
public class PlaylistUriSource implements UriProvider {

    private final DownloadTaskEntity source;
    private final Badge localModel;

    public PlaylistUriSource(ArDetail arDetail) {

        this.localModel = null;
        this.source = new DownloadTaskEntity(arDetail);
    }

    @Override
    @NonNull
    public Uri getUri() {
        if (localModel == null && source == null)
            return Uri.EMPTY;
        String uriString = null;
        if (localModel != null) {
            uriString = localModel.getLogoSquareUri();
        } else if (source != null) {
            uriString = source.getLogoSquareUri();
        }
        // Every source without a square logo yields Uri.EMPTY, and since the downloader keys
        // running tasks by Uri, such sources join the same task.
        return uriString != null ? Uri.parse(uriString) : Uri.EMPTY;
    }

    @Nullable
    public DownloadTaskEntity getSource() {
        return this.source;
    }
}
