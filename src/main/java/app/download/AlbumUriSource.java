/*
 * Wraps an ArDetail in a DownloadTaskEntity and reports that entity's url as the Uri to download;
 * getSource hands the entity back.
 */
package app.download;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.model.DownloadTaskEntity;

import app.model.Badge;

import app.model.ArDetail;

public class AlbumUriSource implements UriProvider {

    private final DownloadTaskEntity source;
    private final Badge localModel;

    public AlbumUriSource(@NonNull ArDetail arDetail) {
        // localModel is always null here, so getUri reads from source.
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
            uriString = localModel.getItemUri();
        } else if (source != null) {
            uriString = source.getUrl();
        }
        // A missing url maps to Uri.EMPTY rather than null, keeping the NonNull contract of
        // getUri.
        return uriString != null ? Uri.parse(uriString) : Uri.EMPTY;
    }

    @Nullable
    public DownloadTaskEntity getSource() {
        return this.source;
    }

}
