/*
 * Receives one string result, which may be null.
 */
package listener;

import androidx.annotation.Nullable;

public interface StringCallback {
    void onValue(@Nullable String value);
}
