/*
 * Read-only view of a tag: an int id plus a nullable value, name and update time.
 */
package app.download.model;

import androidx.annotation.Nullable;

public interface TagInfo {
    int getTagId();
    @Nullable Long getUpdatedAt();
    @Nullable String getTagName();
    @Nullable String getTagValue();
}
