package app.loader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class WeakHolder<T> {
  @NonNull
  private final WeakReference<T> weakRef;
  // Keeps the object reachable when it was not handed over as a weak reference.
  @Nullable
  private final T strongRef;

  public WeakHolder(@NonNull T obj) {
    this(obj, new WeakReference<T>(obj));
  }

  public WeakHolder(@NonNull WeakReference<T> weakRef) {
    this(null, weakRef);
  }

  private WeakHolder(@Nullable T obj, @NonNull WeakReference<T> weakRef) {
    this.strongRef = obj;
    this.weakRef = weakRef;
  }

  /**
   * Returns null only for a holder built from a WeakReference whose object was collected; the
   * other constructor keeps strongRef, so that object stays reachable.
   */
  @Nullable
  public T get() {
    return weakRef.get();
  }
}
