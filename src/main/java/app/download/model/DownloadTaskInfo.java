/*
 * Read-only view of a download task that DownloadTaskEntity implements and DownloadTaskUtils
 * inspects. Every getter except isPaused and getId may return null; those two return primitives
 * and always have a value.
 */
package app.download.model;

import androidx.annotation.Nullable;

public interface DownloadTaskInfo {
    @Nullable Long getLogoUpdatedAt();
    @Nullable Long getCheckedAt();
    @Nullable Long getStartPeriod();
    @Nullable Long getExpiresAt();
    @Nullable String getFilePath();
    @Nullable String getTempPath();
    @Nullable Integer getTagId();
    @Nullable Long getUpdatedAt();
    @Nullable String getDescription();
    @Nullable String getName();
    @Nullable String getTitle();
    @Nullable String getThumbnailPath();
    @Nullable Integer getCategoryId();
    @Nullable String getLogoSquareUri();
    @Nullable String getLogoLandscapeUri();
    @Nullable Long getAcquiringTime();
    @Nullable String getIconUri();
    @Nullable Long getLastUsedAt();
    @Nullable String getUrl();
    @Nullable String getLocalPath();
    @Nullable Long getDownloadedBytes();

    boolean isPaused();
    /**
     * Compared first by each DownloadTaskUtils comparison, which rejects two tasks with different
     * ids.
     */
    int getId();
}
