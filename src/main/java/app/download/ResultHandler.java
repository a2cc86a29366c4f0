/*
 * Converts a LoadResult into a value of type T, or null.
 */
package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResultHandler<T> {

    @Nullable
    public T handle(@NonNull LoadResult result);
}
