/*
 * Passes logging, listener registration, user-property and enable calls straight to a d2_2
 * supplied at construction, adding no logic of its own.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.measurement.d2_2;

import measurement.MeasurementListener;

/**
 * Thin wrapper that forwards every call to the measurement client.
 */
public class AnalyticsBridge {

  /**
   * Assigned once in the constructor and never replaced, so every call goes to the same instance.
   */
  private final d2_2 measurement;

  public void logEvent(@NonNull String origin, @NonNull String name, @NonNull Bundle params) {
    // Arguments pass through unchanged; the @NonNull annotations are not checked at runtime.
    this.measurement.G(origin, name, params);
  }

  public void addEventListener(@NonNull final EventListener listener) {
    measurement.b(listener);
  }

  public void setUserProperty(@NonNull String origin,
                              @NonNull String name, @NonNull Object value) {
    measurement.f(origin, name, value, true);
  }

  public final void setMeasurementEnabled(boolean enabled) {
    measurement.e(enabled);
  }

  public AnalyticsBridge(d2_2 measurement) {
    this.measurement = measurement;
  }

  /**
   * Declares no members, so any EventListener is simply a MeasurementListener.
   */
  public interface EventListener extends MeasurementListener {
  }
}
