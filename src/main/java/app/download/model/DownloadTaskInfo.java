package app.download.model;

import androidx.annotation.Nullable;

/**
 * Read-only view of a download task. Every field except getId and isPaused may be null. getId
 * identifies the task across versions.
 */
public interface DownloadTaskInfo {
    @Nullable Long getCreatedAt();
    @Nullable Long getCheckedAt();
    @Nullable Long getDateAdded();
    @Nullable Long getExpiresAt();
    @Nullable String getFilePath();
    @Nullable String getTempPath();
    @Nullable Integer getPriority();
    @Nullable Long getUpdatedAt();
    @Nullable String getDescription();
    @Nullable String getName();
    @Nullable String getTitle();
    @Nullable String getThumbnailPath();
    @Nullable Integer getCategoryId();
    @Nullable String getEtag();
    @Nullable String getContentMd5();
    @Nullable Long getTotalSize();
    @Nullable String getDirectory();
    @Nullable Long getDateCompleted();
    @Nullable String getUrl();
    @Nullable String getLocalPath();
    @Nullable Long getDownloadedBytes();

    boolean isPaused();
    int getId();
}
