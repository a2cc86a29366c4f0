/*
 * Callback that registers encoders on the TypeRegistrar it is handed.
 */
package callback;

import androidx.annotation.NonNull;

public interface Configurer {
    void configure(@NonNull TypeRegistrar<?> registrar);
}
