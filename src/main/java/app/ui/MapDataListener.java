/*
 * Contract for a map that takes spot lists, location updates and clearing. It reports a chosen
 * spot and its notification spot through an optional SelectionListener, and null listeners and
 * lists are allowed.
 */
package app.ui;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.NotificationSpot;
import app.model.Spot;

import java.util.List;

public interface MapDataListener {
    void setSelectionListener(@Nullable SelectionListener listener);

    void setItems(@Nullable List<Spot> spots);

    void updateLocation(@NonNull Location location);

    void clear();

    public static interface SelectionListener {
        void onSelected(@NonNull Spot spot, @NonNull NotificationSpot notificationSpot);
    }
}
