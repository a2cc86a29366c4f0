package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.model.TagInfo;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm row of one title tag whose AR thumbnail is downloaded: tagValue is the thumbnail's
 * address on the server, localUri the file: URI of the downloaded copy (null until downloaded).
 */
@RealmClass
public class DownloadRequest implements RealmModel, TagInfo {
    @PrimaryKey
    private Integer tagId;
    private String name;
    private String tagValue;
    private String localUri;
    private Long updatedAt;

    public DownloadRequest() {
    }

    public DownloadRequest(@NonNull Place place) {
        this.tagId = place.getTagId();
        this.name = place.getName();
        this.tagValue = place.getArThumbnail() != null ? place.getArThumbnail().getResourceUri() : null;
        this.updatedAt = place.getUpdatedAt();
    }

    public DownloadRequest(@NonNull TagInfo info) {
        this.tagId = info.getTagId();
        this.tagValue = info.getTagValue();
        this.localUri = info.getTagName();
        this.updatedAt = info.getUpdatedAt();
    }

    @Override
    public int getTagId() {
        return tagId != null ? tagId : 0;
    }

    /** The tag id as the row's id. */
    @NonNull
    public Long getId() {
        return (long) getTagId();
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Override
    @Nullable
    public Long getUpdatedAt() {
        return updatedAt;
    }

    /** The title's id, which the AR strip's entries carry and look their items up by. */
    public long getTimestamp() {
        return getTagId();
    }

    /** The downloaded file (TagUtils.hasTagName tells whether there is one). */
    @Override
    @Nullable
    public String getTagName() {
        return localUri;
    }

    @Override
    @Nullable
    public String getTagValue() {
        return tagValue;
    }

    @Nullable
    public String getFileUri() {
        return localUri;
    }

    public void setFileUri(@Nullable String fileUri) {
        this.localUri = fileUri;
    }

    public void setLocalUri(@Nullable String localUri) {
        this.localUri = localUri;
    }

    /** The key BitmapLoader reads the bitmap from: the downloaded file. */
    @Nullable
    public String getCacheKey() {
        return localUri;
    }
}
