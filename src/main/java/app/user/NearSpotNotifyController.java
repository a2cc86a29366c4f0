/*
 * Turns location updates into spot notifications. forwardLocation hands each fix to a SpotFinder,
 * which calls back onSelected for a nearby spot, and the controller then starts a SpotRinger to
 * vibrate and play that spot's sound. When the ringer reports the end, the check-in is recorded
 * and the registered SpotNotifyListener is told. start must run before any selection can play, and
 * stop releases the ringer so that later selections are dropped until start is called again.
 */
package app.user;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.NotificationSpot;
import app.model.Spot;
import app.ui.MapDataListener;
import app.util.Logger;
import app.util3.CheckinUtils;

import com.google.android.gms.location.LocationListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class NearSpotNotifyController implements MapDataListener.SelectionListener,
                                                 SpotRinger.RingerListener {

    public interface SpotNotifyListener {
        void onSpotNotified(@NonNull Spot group, @NonNull NotificationSpot item);
    }

    @Nullable
    private SpotRinger ringer;
    @NonNull
	private final MapDataListener spotFinder = new SpotFinder();
    /**
     * Both listeners are held weakly, so callers must keep their own strong reference or the
     * callbacks silently stop.
     */
    @NonNull
    private WeakReference<LocationListener> locationListener = new WeakReference<>(null);
    @NonNull
    private WeakReference<SpotNotifyListener> listener = new WeakReference<>(null);

    public NearSpotNotifyController() {
        spotFinder.setSelectionListener(this);
    }

    @Override
    public void onSelected(@NonNull Spot group, @NonNull NotificationSpot item) {
        Logger.verbose("NearSpotNotifyController", "onNotifySpot: spotItem.id:" + item.getId());

        // not stack the item
        if ((ringer != null) && ringer.isPlaying()) {
            return;
        }

        // Before start or after stop, ringer is null and the selection is discarded.
        if (ringer != null) {
            ringer.start(group, item);
            ringer.setListener(this);
        }
    }

    @Override
    public void onRingFinished(@NonNull Spot group, @NonNull NotificationSpot item) {
        Logger.verbose("NearSpotNotifyController", "NearSpotNotificationRinger.onComplete: " +
                                                          item.getId());

        // record.
        CheckinUtils.recordCheckin(item);

        // notify listener if registered.
        SpotNotifyListener instance = listener.get();
        if (instance != null) {
        	instance.onSpotNotified(group, item);
		}
    }

    public void forwardLocation(Location location) {
        Logger.verbose("NearSpotNotifyController", "onLocationChanged:" + location);
        spotFinder.updateLocation(location);
        LocationListener instance = locationListener.get();
        if (instance != null) {
        	instance.onLocationChanged(location);
		}
    }

    public void setListener(SpotNotifyListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setSpotItems(@Nullable List<Spot> items) {
        // Clearing first matters because SpotFinder.setItems appends rather than replaces; passing
        // null leaves the finder empty.
        spotFinder.clear();
        if (items != null) {
            spotFinder.setItems(items);
        }
    }

    public void start(@NonNull Context context) {
        Logger.verbose("NearSpotNotifyController", "Start");
        ringer = new SpotRinger(context);
    }

    public void stop() {
        Logger.verbose("NearSpotNotifyController", "Stop");

        if (ringer != null) {
            ringer.stop();
            ringer.releasePlayer();
            ringer = null;
        }

    }
}
