/*
 * Static checks on TagInfo: whether a tag has a name, and whether a newer version of the same tag
 * should replace an older one.
 */
package app.download.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TagUtils {
    /**
     * False for a null or an empty name.
     */
    public static boolean hasTagName(@NonNull TagInfo data) {
        final String filePath = data.getTagName();
        return filePath != null && !filePath.isEmpty();
    }

    /**
     * Accepts only two tags with the same id, and throws IllegalArgumentException otherwise.
     * Differing non-null values mean an update; otherwise the update times decide, with null older
     * than any value. Example: values "x" and null with times 3 and 7 give true.
     */
    public static boolean needsUpdateTag(@NonNull TagInfo oldMedia, @NonNull TagInfo newMedia) {
        if (oldMedia.getTagId() != newMedia.getTagId()) {
            throw new IllegalArgumentException("Don't have difference 'Tag_id' between old and new one.");
        }

        boolean hashNeedUpdate = false;

        final @Nullable String oldTagStore = oldMedia.getTagValue();
        final @Nullable String newTagStore =newMedia.getTagValue();

        // Check tag value
        if (oldTagStore != null && newTagStore != null && !oldTagStore.equals(newTagStore)) {
            hashNeedUpdate = true;
        }

        if (!hashNeedUpdate) {
            final @Nullable Long oldUpdatedAt = oldMedia.getUpdatedAt();
            final @Nullable Long newUpdatedAt = newMedia.getUpdatedAt();

            hashNeedUpdate = oldUpdatedAt != null ?
                    newUpdatedAt != null && oldUpdatedAt < newUpdatedAt :
                    newUpdatedAt != null; // last update: null < Any

        }

        return hashNeedUpdate;
    }


}
