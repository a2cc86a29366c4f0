/*
 * Exposes a single non-null Uri from whatever implements it.
 */
package app.download;

import android.net.Uri;

import androidx.annotation.NonNull;

public interface UriProvider {

    public @NonNull Uri getUri();
}
