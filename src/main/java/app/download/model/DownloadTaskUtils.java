/*
 * Static helpers over DownloadTaskInfo that check whether paths are present and compare an old and
 * a new version of the same task. The comparisons decide whether the files saved for the old
 * version must be removed. needsUpdate drives removal of the temp and thumbnail files, and
 * isUrlChanged drives removal of the local and final files; both require equal ids. Deletion takes
 * each path as a URI string and ignores individual failures.
 */
package app.download.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.net.URI;

import app.util3.EventValidator;

public class DownloadTaskUtils {
    /**
     * False for a null path as well as for an empty string.
     */
    public static boolean hasFilePath(@NonNull DownloadTaskInfo data) {
        final String filePath = data.getFilePath();
        return filePath != null && !filePath.isEmpty();
    }

    /**
     * True only when both paths are non-null and non-empty.
     */
    public static boolean hasTempAndThumbnail(@NonNull DownloadTaskInfo data) {
        final String tempPath = data.getTempPath();
        final String thumbnailPath = data.getThumbnailPath();
        return tempPath != null && !tempPath.isEmpty()
                && thumbnailPath != null && !thumbnailPath.isEmpty();
    }

    /**
     * True when the new task differs. The square, then the landscape logo URI, count only when
     * both sides are non-null; otherwise the timestamps decide, with null older than any value.
     * Ids must match, or IllegalArgumentException is thrown.
     */
    public static boolean needsUpdate(@NonNull DownloadTaskInfo oldMedia, @NonNull DownloadTaskInfo newMedia) {
        if (oldMedia.getId() != newMedia.getId()) {
            throw new IllegalArgumentException("Don't have difference 'id' between old and new one.");
        }

        boolean hashNeedUpdate = false;

        final @Nullable String oldSquareUri = oldMedia.getLogoSquareUri();
        final @Nullable String newSquareUri =newMedia.getLogoSquareUri();

        // Check square logo URI
        if (oldSquareUri != null && newSquareUri != null && !oldSquareUri.equals(newSquareUri)) {
            hashNeedUpdate = true;
        }

        final @Nullable String oldLandscapeUri = oldMedia.getLogoLandscapeUri();
        final @Nullable String newLandscapeUri = newMedia.getLogoLandscapeUri();

        // Check landscape logo URI
        if (!hashNeedUpdate &&
                oldLandscapeUri != null && newLandscapeUri != null && !oldLandscapeUri.equals(newLandscapeUri)) {
            hashNeedUpdate = true;
        }

        if (!hashNeedUpdate) {
            final @Nullable Long oldUpdatedAt = oldMedia.getLogoUpdatedAt();
            final @Nullable Long newUpdatedAt = newMedia.getLogoUpdatedAt();

            // Example: old 100 and new 200 gives true, and old 200 and new 100 gives false. Old
            // null and new 5 gives true, while both null, or old 5 with new null, gives false.
            hashNeedUpdate = oldUpdatedAt != null ?
                    newUpdatedAt != null && oldUpdatedAt < newUpdatedAt :
                    newUpdatedAt != null; // last update: null < Any

        }

        return hashNeedUpdate;
    }

    /**
     * Passes the expiry time, the downloaded bytes and the given time to
     * EventValidator.isWithinLimit in that order, and returns its answer unchanged.
     */
    public static boolean isExpired(@NonNull DownloadTaskInfo data, @NonNull Long uptimeMillis) {
        return EventValidator.isWithinLimit(data.getExpiresAt(), data.getDownloadedBytes(), uptimeMillis);
    }

    /**
     * Same rule as needsUpdate, applied to getUrl and getUpdatedAt. Two differing non-null URLs
     * decide at once; otherwise a newer update time decides. For example, URLs "a" and null fall
     * through to the times.
     */
    public static boolean isUrlChanged(@NonNull DownloadTaskInfo oldMedia, @NonNull DownloadTaskInfo newMedia) {
        if (oldMedia.getId() != newMedia.getId()) {
            throw new IllegalArgumentException("Don't have difference 'id' between old and new one.");
        }


        boolean urlChanged = false;

        final @Nullable String oldUrl = oldMedia.getUrl();
        final @Nullable String newUrl = newMedia.getUrl();

        // Check url
        urlChanged = oldUrl != null && newUrl != null && !oldUrl.equals(newUrl);


        if (!urlChanged) {
            final @Nullable Long oldUpdatedAt = oldMedia.getUpdatedAt();
            final @Nullable Long newUpdatedAt = newMedia.getUpdatedAt();

            urlChanged = oldUpdatedAt != null ?
                    newUpdatedAt != null && oldUpdatedAt < newUpdatedAt :
                    newUpdatedAt != null; // last update: null < Any

        }

        return urlChanged;
    }

    /**
     * path must be a URI string; URI.create and the File(URI) constructor throw
     * IllegalArgumentException for anything that isn't an absolute file URI. Returns true when the
     * file was deleted or nothing exists there, and false for a directory or a failed delete. A
     * null path counts as nothing to delete.
     */
    private static boolean deleteFile(@Nullable String path) {
        if (path == null) return true;

        final File file = new File(URI.create(path));
        return file.isFile() ? file.delete() : !file.exists();
    }

    /**
     * Returns true whenever the URL is judged changed, even if a deletion failed. A null old task
     * means there is nothing to compare.
     */
    public static boolean deleteIfUrlChanged(@Nullable DownloadTaskInfo oldTask, @NonNull DownloadTaskInfo newTask) {
        if (oldTask == null) return false;

        if (isUrlChanged(oldTask, newTask)) {
            deleteFilesOf(oldTask);
            return true;
        }

        return false;
    }

    /**
     * The deleteFile results are dropped, so a failure on one path doesn't stop the attempt on the
     * other.
     */
    private static void deleteFilesOf(@NonNull DownloadTaskInfo data) {
        deleteFile(data.getLocalPath());
        deleteFile(data.getFilePath());
    }

    /**
     * Same contract as deleteIfUrlChanged, but driven by needsUpdate, and it removes the temp and
     * thumbnail files instead.
     */
    public static boolean deleteIfChanged(@Nullable DownloadTaskInfo oldTask, @NonNull DownloadTaskInfo newTask) {
        if (oldTask == null) return false;

        if (needsUpdate(oldTask, newTask)) {
            deleteTempAndThumbnail(oldTask);
            return true;
        }

        return false;
    }

    private static void deleteTempAndThumbnail(@NonNull DownloadTaskInfo data) {
        deleteFile(data.getTempPath());
        deleteFile(data.getThumbnailPath());
    }
}
