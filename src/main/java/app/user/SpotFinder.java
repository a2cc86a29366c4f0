/*
 * Picks at most one notification to report for the latest location. updateLocation stores the
 * coordinates and runs notifyNearest, which walks the spot list in order and hands the first
 * matching spot and notification pair to the selection listener. A notification matches when its
 * spot lies within that notification's radius and its Realm check-in record is neither hidden nor
 * visited. The list only grows through setItems and is emptied by clear.
 */
package app.user;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.CheckinRecord;
import app.model.NotificationSpot;
import app.model.Spot;
import app.ui.MapDataListener;
import app.util3.CheckinUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.quameto.anitrip.ButaimeguriApplication;

public class SpotFinder implements MapDataListener {
	@NonNull
	private final List<Spot> spotItems = new ArrayList<>();
	@NonNull
	private final Realm realm;
	/**
	 * Starts at 0.0, so a check run before the first updateLocation measures from latitude 0,
	 * longitude 0.
	 */
	@NonNull
    private final AtomicReference<Double> latitude = new AtomicReference<>(0.0);
	@NonNull
    private final AtomicReference<Double> longitude = new AtomicReference<>(0.0);
    @NonNull
	private WeakReference<SelectionListener> listener = new WeakReference<>(null);

    SpotFinder() {
        // Realm instances are bound to the thread that opened them, so isHidden and isVisited must
        // run on the thread that built this finder.
        RealmConfiguration instance = ButaimeguriApplication.getRealm();
        if ( instance == null )
            this.realm = Realm.getDefaultInstance();
        else
            this.realm = Realm.getInstance(instance);
    }

	private boolean isHidden(long spotId) {
        CheckinRecord record = realm.where(CheckinRecord.class)
                                    .equalTo("spotItemId", spotId)
                                    .findFirst();

        // Status 1 or 2 counts as hidden and status 3, checked in isVisited, as visited; a missing
        // record or a null status is neither.
        return (record != null) && (record.getStatus() != null) &&
               ((record.getStatus() == 1) || (record.getStatus() == 2));
	}

	private boolean isVisited(long spotId) {
		CheckinRecord record = realm.where(CheckinRecord.class)
				.equalTo("spotItemId", spotId)
				.findFirst();

		return (record != null) && (record.getStatus() != null) &&
			(record.getStatus() == 3);
	}

    @Override
    public void setItems(@Nullable List<Spot> items) {
    	if (items == null) {
    	    return;
        }

        spotItems.addAll(items);
    }

    @Override
    public void setSelectionListener(@Nullable SelectionListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void updateLocation(@NonNull Location location) {
        latitude.set(location.getLatitude());
        longitude.set(location.getLongitude());
        notifyNearest();
    }

    @Override
    public void clear() {
        spotItems.clear();
    }

    public void notifyNearest() {
        SelectionListener instance = listener.get();
        if (instance == null) {
            return;
        }

        final double currentLatitude = latitude.get();
        final double currentLongitude = longitude.get();

        List<Spot> items = spotItems;

        for (Spot item : items) {
            // Spots for which isEnabled returns true are passed over.
            if (CheckinUtils.isEnabled(item)) {
                continue;
            }
            if (CheckinUtils.hasExtraInfo(item)) {
                List<NotificationSpot> notifyItems = item.getNotificationVoices();
                for (NotificationSpot notify : notifyItems) {
                    double radiusThreshold = CheckinUtils.getRadiusMeters(notify);
                    // The distance is measured from the spot, but the check-in lookup uses the
                    // notification's id against spotItemId, narrowed to int and widened back to
                    // long.
                    if (CheckinUtils.isWithinDistance(item, currentLatitude, currentLongitude,
                                                      radiusThreshold)) {
						// non hidden and non visited.
                    	if (!isHidden(notify.getId().intValue()) && !isVisited(notify.getId().intValue())) {
							instance.onSelected(item, notify);
							// Returning here limits each location update to a single selection.
							return;
						}
                    }
                }
            }
        }
    }
}
