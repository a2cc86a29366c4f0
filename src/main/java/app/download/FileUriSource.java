/*
 * Wraps a DownloadRequest in a TagEntity and uses the entity's tag value as the Uri to download,
 * giving the entity back through getSource.
 */
package app.download;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.model.TagEntity;

import app.model.Place;

import app.model.DownloadRequest;

public class FileUriSource implements UriProvider {

    private final TagEntity source;
    private final Place fileModel;

    public FileUriSource(DownloadRequest request) {
        // fileModel is always null from this constructor, so getUri takes the source branch.
        this.fileModel = null;
        this.source = new TagEntity(request);
    }

    @Override
    @NonNull
    public Uri getUri() {
        if (fileModel == null && source == null)
            return Uri.EMPTY;
        String uriString = null;
        if (fileModel != null) {
            if (fileModel.getArThumbnail() != null)
                uriString = fileModel.getArThumbnail().getResourceUri();
        } else if (source != null) {
            uriString = source.getTagValue();
        }
        // A null tag value becomes Uri.EMPTY.
        return uriString != null ? Uri.parse(uriString) : Uri.EMPTY;
    }

    @Nullable
    public TagEntity getSource() {
        return this.source;
    }

}
