/*
 * Receives either a possibly null Bitmap result or a non-null error.
 */
package app.download;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResultListener {

    public void onResult(@Nullable Bitmap result);
    public void onError(@NonNull Throwable t);
}
