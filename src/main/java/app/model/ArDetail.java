/*
 * Stores one held item as a Realm row and exposes it through DownloadTaskInfo, so the download
 * code can read and copy it by that interface's names. A row is built either from a server Badge,
 * which fills only the server columns, or from any DownloadTaskInfo, which copies every column
 * including the local paths and the selection. ArDetailMerger ties the two together: it builds a
 * row from the new Badge and then carries the old row's paths and selection over through the
 * setters. Several getters read the same field under different names, so one path answers several
 * callers.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.model.DownloadTaskInfo;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm row of one held item (a "myitem" entry) and the local files downloaded for it. The
 * columns keep Badge's names; the DownloadTaskInfo view names them as Badge.copyFrom reads them.
 * The downloaded files: localPath (the item file, read as filePath), tempPath, and previewPath
 * (the square logo, read as thumbnailPath).
 */
@RealmClass
public class ArDetail implements RealmModel, DownloadTaskInfo {
    /**
     * Realm keeps id unique across rows; ArDetailMerger merges a new badge into the stored row
     * with this same id.
     */
    @PrimaryKey
    private int id;
    private Integer type;
    private String name;
    private String description;
    private String iconUri;
    private String itemUri;
    private Long updatedAt;
    private String title;
    private Integer tagId;
    private Long startPeriod;
    private Long endPeriod;
    private Long lastUsedAt;
    private Long remainingTime;
    private Long acquiringTime;
    private Long logoUpdatedAt;
    private String logoSquareUri;
    private String logoLandscapeUri;
    private String localPath;
    private String tempPath;
    private String previewPath;
    private Long checkedAt;
    /**
     * A primitive, so a row built from a Badge starts unselected (false), while the boxed columns
     * start as null.
     */
    private boolean selected;
    private Long meguriPoint;

    /**
     * Realm needs the no-argument constructor to create the rows it reads back.
     */
    public ArDetail() {
    }

    public ArDetail(@NonNull Badge badge) {
        // Badge's id is boxed; a missing one is stored as 0 because the key column is a primitive
        // int.
        this.id = badge.getId() != null ? badge.getId() : 0;
        this.type = badge.getType();
        this.name = badge.getName();
        this.description = badge.getDescription();
        this.iconUri = badge.getIconUri();
        this.itemUri = badge.getItemUri();
        this.updatedAt = badge.getUpdatedAt();
        this.title = badge.getTitle();
        this.tagId = badge.getTagId();
        this.startPeriod = badge.getStartPeriod();
        this.endPeriod = badge.getEndPeriod();
        this.lastUsedAt = badge.getLastUsedAt();
        this.remainingTime = badge.getRemainingTime();
        this.acquiringTime = badge.getAcquiringTime();
        this.logoUpdatedAt = badge.getLogoUpdatedAt();
        this.logoSquareUri = badge.getLogoSquareUri();
        this.logoLandscapeUri = badge.getLogoLandscapeUri();
        // The paths, checkedAt and the selection stay empty here; ArDetailMerger.merge copies the
        // paths and selection from the stored row when the files are kept.
        this.meguriPoint = badge.getMeguriPoint();
    }

    /** The same row, paths included, from a snapshot. */
    public ArDetail(@NonNull DownloadTaskInfo info) {
        this.id = info.getId();
        this.type = info.getCategoryId();
        this.name = info.getName();
        this.description = info.getDescription();
        this.iconUri = info.getIconUri();
        this.itemUri = info.getUrl();
        this.updatedAt = info.getUpdatedAt();
        this.title = info.getTitle();
        this.tagId = info.getTagId();
        this.startPeriod = info.getStartPeriod();
        // Each column is read from the getter that returns it below, so copying a row through its
        // own view keeps every value: endPeriod goes out through getDownloadedBytes and comes back
        // here.
        this.endPeriod = info.getDownloadedBytes();
        this.lastUsedAt = info.getLastUsedAt();
        this.remainingTime = info.getExpiresAt();
        this.acquiringTime = info.getAcquiringTime();
        this.logoUpdatedAt = info.getLogoUpdatedAt();
        this.logoSquareUri = info.getLogoSquareUri();
        this.logoLandscapeUri = info.getLogoLandscapeUri();
        this.localPath = info.getFilePath();
        this.tempPath = info.getTempPath();
        this.previewPath = info.getThumbnailPath();
        this.checkedAt = info.getCheckedAt();
        this.selected = info.isPaused();
        // meguriPoint has no DownloadTaskInfo getter, so it is kept only when the source is itself
        // an ArDetail; from any other snapshot it stays null.
        if (info instanceof ArDetail) {
            this.meguriPoint = ((ArDetail) info).getMeguriPoint();
        }
    }

    public @Nullable Long getMeguriPoint() { return meguriPoint; }
    @Override public int getId() { return id; }
    @Override public @Nullable Integer getCategoryId() { return type; }
    @Override public @Nullable String getName() { return name; }
    @Override public @Nullable String getDescription() { return description; }
    @Override public @Nullable String getIconUri() { return iconUri; }
    @Override public @Nullable String getUrl() { return itemUri; }
    @Override public @Nullable Long getUpdatedAt() { return updatedAt; }
    @Override public @Nullable String getTitle() { return title; }
    @Override public @Nullable Integer getTagId() { return tagId; }
    @Override public @Nullable Long getStartPeriod() { return startPeriod; }
    @Override public @Nullable Long getDownloadedBytes() { return endPeriod; }
    @Override public @Nullable Long getLastUsedAt() { return lastUsedAt; }
    @Override public @Nullable Long getExpiresAt() { return remainingTime; }
    @Override public @Nullable Long getAcquiringTime() { return acquiringTime; }
    @Override public @Nullable Long getLogoUpdatedAt() { return logoUpdatedAt; }
    @Override public @Nullable String getLogoSquareUri() { return logoSquareUri; }
    @Override public @Nullable String getLogoLandscapeUri() { return logoLandscapeUri; }
    /**
     * getFilePath and getLocalPath both return localPath, so a change made through setLocalPath
     * shows in both.
     */
    @Override public @Nullable String getFilePath() { return localPath; }
    @Override public @Nullable String getLocalPath() { return localPath; }
    @Override public @Nullable String getTempPath() { return tempPath; }
    @Override public @Nullable String getThumbnailPath() { return previewPath; }
    @Override public @Nullable Long getCheckedAt() { return checkedAt; }
    /** The selection (the expiry notice was seen) under DownloadTaskInfo's name. */
    @Override public boolean isPaused() { return selected; }

    /** file: URIs of the downloaded files. */
    public @Nullable String getFileUri() { return localPath; }
    public @Nullable String getTempFileUri() { return tempPath; }
    public @Nullable String getThumbnailUri() { return previewPath; }
    public @Nullable String getPreviewUri() { return previewPath; }
    public @Nullable String getImageFileUri() { return localPath; }
    /** The item's own address on the server. */
    public @Nullable String getImageOriginalUri() { return itemUri; }

    /**
     * ArDetailMerger calls these after building a row from a Badge, to carry the stored paths over
     * when the files are kept.
     */
    public void setLocalPath(@Nullable String localPath) { this.localPath = localPath; }
    public void setTempPath(@Nullable String tempPath) { this.tempPath = tempPath; }
    public void setPreviewPath(@Nullable String previewPath) { this.previewPath = previewPath; }
    /**
     * isSelected and isPaused read the same field, so setSelected changes what both report.
     */
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
