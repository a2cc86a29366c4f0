/*
 * Fluent registry mapping a class to a Firebase ObjectEncoder, returning its own type T so that
 * calls can chain.
 */
package callback;

import com.google.firebase.encoders.ObjectEncoder;

import androidx.annotation.NonNull;

public interface TypeRegistrar<T extends TypeRegistrar<T>> {
    @NonNull
    <U> T register(@NonNull Class<U> type, @NonNull ObjectEncoder<? super U> consumer);
}
