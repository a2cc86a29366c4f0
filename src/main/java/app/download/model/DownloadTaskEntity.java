/*
 * Holds one download task's fields and lets it move between Android components as a Parcel. It is
 * built in one of three ways: by copying any DownloadTaskInfo through its getters, by reading a
 * Parcel that writeToParcel produced, or from a bare id that leaves every other field null and
 * unpaused. Several getters return fields with different names. The copy constructor reads those
 * same getters back into the same fields, so a copy or a parcel round trip keeps each value in its
 * own slot. Only the file, temp and thumbnail paths can change after construction.
 */
package app.download.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DownloadTaskEntity implements DownloadTaskInfo, Parcelable {

    private int id;

    private Integer categoryId;

    private String name;

    private String description;

    /**
     * Returned by getIconUri, and filled from it by the copy constructor.
     */
    private String directory;

    private String url;

    /**
     * Returned by getLogoSquareUri, which DownloadTaskUtils.needsUpdate compares between an old
     * and a new task.
     */
    private String etag;

    /**
     * Returned by getLogoLandscapeUri, which needsUpdate compares after the square URI.
     */
    private String contentMd5;

    private Long updatedAt;

    /**
     * Returned by getLogoUpdatedAt, the timestamp needsUpdate falls back on when the logo URIs
     * don't decide.
     */
    private Long createdAt;

    /**
     * Returned by getTagId.
     */
    private Integer priority;

    private String title;

    /**
     * Returned by getStartPeriod.
     */
    private Long dateAdded;

    /**
     * DownloadTaskUtils.isExpired passes this to EventValidator next to the expiry time.
     */
    private Long downloadedBytes;

    /**
     * Returned by getLastUsedAt.
     */
    private Long dateCompleted;

    private Long expiresAt;

    /**
     * Returned by getAcquiringTime.
     */
    private Long totalSize;

    private String localPath;

    private String filePath;

    private String tempPath;

    private String thumbnailPath;

    /**
     * A primitive, so unlike the other state it is never null.
     */
    private boolean paused;

    private Long checkedAt;

    /**
     * Every boxed and String field stays null here, so each nullable getter returns null until a
     * setter or another constructor fills it.
     */
    public DownloadTaskEntity(int id) {
        this.id = id;
        this.paused = false;
    }

    @Override
    public @Nullable Long getLogoUpdatedAt() {
        return this.createdAt;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public @Nullable Long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    @Override
    public @Nullable Long getCheckedAt() {
        return checkedAt;
    }

    @Override
    public @Nullable Long getStartPeriod() {
        return dateAdded;
    }

    @Override
    public @Nullable Long getExpiresAt() {
        return expiresAt;
    }

    @Override
    public @Nullable String getFilePath() {
        return filePath;
    }

    @Override
    public @Nullable String getTempPath() {
        return tempPath;
    }

    public void setFilePath(@Nullable String v) {
        this.filePath = v;
    }

    @Override
    public @Nullable Integer getTagId() {
        return priority;
    }

    public void setThumbnailPath(@Nullable String v) {
        this.thumbnailPath = v;
    }

    public void setTempPath(@Nullable String v) {
        this.tempPath = v;
    }

    @Override
    public @Nullable Long getUpdatedAt() {
        return this.updatedAt;
    }

    @Override
    public @Nullable String getDescription() {
        return description;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public @Nullable String getName() {
        return name;
    }

    @Override
    public @Nullable String getTitle() {
        return title;
    }

    @Override
    public @Nullable String getThumbnailPath() {
        return this.thumbnailPath;
    }

    @Override
    public @Nullable Integer getCategoryId() {
        return categoryId;
    }

    @Override
    public @Nullable String getLogoSquareUri() {
        return etag;
    }

    @Override
    public @Nullable String getLogoLandscapeUri() {
        return contentMd5;
    }

    @Override
    public @Nullable Long getAcquiringTime() {
        return totalSize;
    }

    @Override
    public @Nullable String getIconUri() {
        return directory;
    }

    @Override
    public @Nullable Long getLastUsedAt() {
        return dateCompleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // writeValue is used for boxed numbers so that a null survives the round trip; writeInt
        // needs a non-null primitive.
        dest.writeValue(this.categoryId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.directory);
        dest.writeString(this.url);
        dest.writeString(this.etag);
        dest.writeString(this.contentMd5);
        dest.writeValue(this.updatedAt);
        dest.writeValue(this.createdAt);
        dest.writeValue(this.priority);
        dest.writeString(this.title);
        dest.writeValue(this.dateAdded);
        dest.writeValue(this.downloadedBytes);
        dest.writeValue(this.dateCompleted);
        dest.writeValue(this.expiresAt);
        dest.writeValue(this.totalSize);
        dest.writeString(this.localPath);
        dest.writeString(this.filePath);
        dest.writeString(this.tempPath);
        dest.writeString(this.thumbnailPath);
        // The boolean goes out as 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(this.paused ? 1 : 0);
        dest.writeValue(this.checkedAt);
    }

    @Override
    public @Nullable String getUrl() {
        return this.url;
    }

    @Override
    public @Nullable String getLocalPath() {
        return this.localPath;
    }

    /**
     * Copies through getters, not fields: getIconUri lands in directory and getAcquiringTime lands
     * in totalSize. These match what this class's own getters return, so copying an entity
     * reproduces the same values. data must be non-null.
     */
    public DownloadTaskEntity(@NonNull DownloadTaskInfo data) {
        this.id = data.getId();
        this.categoryId = data.getCategoryId();
        this.name = data.getName();
        this.description = data.getDescription();
        this.directory = data.getIconUri();
        this.url = data.getUrl();
        this.etag = data.getLogoSquareUri();
        this.contentMd5 = data.getLogoLandscapeUri();
        this.updatedAt = data.getUpdatedAt();
        this.createdAt = data.getLogoUpdatedAt();
        this.priority = data.getTagId();
        this.title = data.getTitle();
        this.dateAdded = data.getStartPeriod();
        this.downloadedBytes = data.getDownloadedBytes();
        this.dateCompleted = data.getLastUsedAt();
        this.expiresAt = data.getExpiresAt();
        this.totalSize = data.getAcquiringTime();
        this.localPath = data.getLocalPath();
        this.filePath = data.getFilePath();
        this.tempPath = data.getTempPath();
        this.thumbnailPath = data.getThumbnailPath();
        this.paused = data.isPaused();
        this.checkedAt = data.getCheckedAt();
    }

    /**
     * readValue returns null wherever null was written. The cast fails with ClassCastException if
     * the Parcel holds another type in that slot.
     */
    protected DownloadTaskEntity(Parcel in) {
        this.id = in.readInt();
        this.categoryId = (Integer) in.readValue(DownloadTaskEntity.class.getClassLoader());
        this.name = in.readString();
        this.description = in.readString();
        this.directory = in.readString();
        this.url = in.readString();
        this.etag = in.readString();
        this.contentMd5 = in.readString();
        this.updatedAt = (Long) in.readValue(DownloadTaskEntity.class.getClassLoader());
        this.createdAt = (Long) in.readValue(DownloadTaskEntity.class.getClassLoader());
        this.priority = (Integer) in.readValue(DownloadTaskEntity.class.getClassLoader());
        this.title = in.readString();
        this.dateAdded = (Long) in.readValue(DownloadTaskEntity.class.getClassLoader());
        this.downloadedBytes = (Long) in.readValue(DownloadTaskEntity.class.getClassLoader());
        this.dateCompleted = (Long) in.readValue(DownloadTaskEntity.class.getClassLoader());
        this.expiresAt = (Long) in.readValue(DownloadTaskEntity.class.getClassLoader());
        this.totalSize = (Long) in.readValue(DownloadTaskEntity.class.getClassLoader());
        this.localPath = in.readString();
        this.filePath = in.readString();
        this.tempPath = in.readString();
        this.thumbnailPath = in.readString();
        this.paused = in.readInt() != 0;
        this.checkedAt = (Long) in.readValue(DownloadTaskEntity.class.getClassLoader());
    }

    /**
     * Android reads this static CREATOR field to rebuild instances from a Parcel; newArray returns
     * an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<DownloadTaskEntity> CREATOR = new Parcelable.Creator<DownloadTaskEntity>() {
        @Override
        public DownloadTaskEntity createFromParcel(Parcel source) {
            return new DownloadTaskEntity(source);
        }

        @Override
        public DownloadTaskEntity[] newArray(int size) {
            return new DownloadTaskEntity[size];
        }
    };

}
