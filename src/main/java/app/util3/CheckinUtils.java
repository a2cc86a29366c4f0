/*
 * Static helpers that compute distances and walking times from the user's location to spots,
 * decide the state of the check-in button, pick pin image URIs, and test check-in flags and
 * geofence range. Distance checks use Location.distanceBetween, and isWithinRange, isNearby and
 * isNearLatLng can all be bypassed by the app-wide location-check-disabled setting.
 * buildDistanceList joins spots to places through findMatchingEntry. getDisplayText tries event
 * pins before the spot's own PinIcons. recordCheckin writes a CheckinRecord through a Realm
 * transaction.
 */
package app.util3;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.CheckinRecord;
import app.model.Event;
import app.model.NotificationSpot;
import app.model.PinIcons;
import app.model.Place;
import app.model.Spot;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import jp.quameto.anitrip.AppConstants;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.widget.SceneDetailCheckinButtonView;

import marker.PinStyle;
import marker.SpotListItem;

/**
 * Static helpers for spot distances, check-in button state and pin icons. Throughout,
 * getLatitude() supplies the spot's latitude argument and getLongitude() its longitude.
 */
public class CheckinUtils {

    /**
     * When the spot has no latitude or longitude, distanceBetween is skipped and distance[0] stays
     * 0, so the result is 0 m, not an error. Fractional metres are truncated.
     */
    public static int distanceMeters(@NonNull Spot spot, @NonNull Location location) {
        float[] distance = new float[3];
        Double spotLatitude;
        Double spotLongitude;
        if ((spotLatitude = spot.getLatitude()) != null
                && (spotLongitude = spot.getLongitude()) != null) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), spotLatitude, spotLongitude, distance);
        }

        return (int) distance[0];
    }

    /**
     * Assumes 80 m per minute and rounds half up. Example: 1000 m gives 12.5, which rounds to 13.
     * A spot without coordinates gives 0 minutes.
     */
    public static int walkMinutes(@NonNull Spot spot, @NonNull Location location) {
        final float WALK_M_PER_MINUTE = 80.0f;
        return Math.round((float) (distanceMeters(spot, location) / WALK_M_PER_MINUTE));
    }

    /**
     * Keeps the order of spotList and drops each spot that has no Place with a matching tag id.
     * Distance is computed twice per spot, once inside walkMinutes and once directly.
     */
    public static ArrayList<SpotListItem> buildDistanceList(@NonNull ArrayList<Spot> spotList, @NonNull ArrayList<Place> placeList, @NonNull Location currentLoc) {
        ArrayList<SpotListItem> listArray = new ArrayList<>();

        for (Spot s : spotList) {
            Place place = findMatchingEntry(placeList, s);

            if (place != null) {
                String placeName = place.getName();
                int walkMinutes = walkMinutes(s, currentLoc);
                int dist = distanceMeters(s, currentLoc);
                listArray.add(new SpotListItem(s, placeName, walkMinutes, dist));
            }
        }

        return listArray;
    }

    /**
     * Type 1 spots get a GPS_* state whatever isScanAfterRead is. Other types get a QR_* state
     * chosen by the two flags after a scan. Before a scan, they get only QR_ALLOW_GPS or
     * QR_BEFORE_READ, depending on withGps.
     */
    @NonNull
    public static SceneDetailCheckinButtonView.SpotState checkinButtonState(boolean isScanAfterRead, @NonNull Spot spot) {
        // isCheckinOnlyNotSet is true when getTakePictureOnly() is null or 0, and
        // isNoTakePictureNotSet is true when getCheckinOnly() is null or 0. Example:
        // takePictureOnly 0 and checkinOnly 1 on a type 1 spot gives GPS_CHECKIN_ONLY.
        boolean isCheckinOnlyNotSet = spot.getTakePictureOnly() == null || spot.getTakePictureOnly() == 0;
        boolean isNoTakePictureNotSet = spot.getCheckinOnly() == null || spot.getCheckinOnly() == 0;
        int type = spot.getType();
        Integer withGps = spot.getWithGps();
        SceneDetailCheckinButtonView.SpotState spotState;

        if (isScanAfterRead) {
            if (spot.getType() == 1) {
                if (isCheckinOnlyNotSet) {
                    if (isNoTakePictureNotSet) {
                        spotState = SceneDetailCheckinButtonView.SpotState.GPS;
                    } else {
                        spotState = SceneDetailCheckinButtonView.SpotState.GPS_CHECKIN_ONLY;
                    }
                } else {
                    if (isNoTakePictureNotSet) {
                        spotState = SceneDetailCheckinButtonView.SpotState.GPS_TAKE_PICTURE_ONLY;
                    } else {
                        spotState = SceneDetailCheckinButtonView.SpotState.GPS_NO_CHECKIN;
                    }
                }
            } else {
                if (isCheckinOnlyNotSet) {
                    if (isNoTakePictureNotSet) {
                        spotState = SceneDetailCheckinButtonView.SpotState.QR_AFTER_READ;
                    } else {
                        spotState = SceneDetailCheckinButtonView.SpotState.QR_CHECKIN_ONLY;
                    }
                } else {
                    if (isNoTakePictureNotSet) {
                        spotState = SceneDetailCheckinButtonView.SpotState.QR_TAKE_PICTURE_ONLY;
                    } else {
                        spotState = SceneDetailCheckinButtonView.SpotState.QR_NO_CHECKIN;
                    }
                }
            }
        } else {
            if (type == 1) {
                if (isCheckinOnlyNotSet) {
                    if (isNoTakePictureNotSet) {
                        spotState = SceneDetailCheckinButtonView.SpotState.GPS;
                    } else {
                        spotState = SceneDetailCheckinButtonView.SpotState.GPS_CHECKIN_ONLY;
                    }
                } else {
                    if (isNoTakePictureNotSet) {
                        spotState = SceneDetailCheckinButtonView.SpotState.GPS_TAKE_PICTURE_ONLY;
                    } else {
                        spotState = SceneDetailCheckinButtonView.SpotState.GPS_NO_CHECKIN;
                    }
                }
            } else {
                // Only an explicit 1 counts; null or any other value falls to QR_BEFORE_READ.
                if (withGps != null && withGps == 1) {
                    spotState = SceneDetailCheckinButtonView.SpotState.QR_ALLOW_GPS;
                } else {
                    spotState = SceneDetailCheckinButtonView.SpotState.QR_BEFORE_READ;
                }
            }
        }

        return spotState;
    }


    /**
     * return null if there is no relevant resource
     */
    private static String pickItemText(@NonNull Spot spot, @NonNull PinStyle itemStyle) {
        if (!itemStyle.isPin()) return null;
        List<Event> eventList = spot.getEvents();
        if (eventList == null) return null;


        // With the checked-in style, the first event with a non-empty check-in pin URI wins. Size
        // 0 selects the large URI and any other size the small one.
        if (itemStyle.isCheckedIn()) {
            for (Event e : eventList) {
                String result;
                if (itemStyle.getSize() == 0) {
                    result = e.getCheckinPinUri();
                } else {
                    result = e.getCheckinPinSmallUri();
                }
                if (result != null && !result.isEmpty()) {
                    return result;
                }
            }
        } else {
            // With the unchecked style, events whose checkin is 1 are skipped.
            for (Event e : eventList) {
                if (e.getCheckin() == null || e.getCheckin() != 1) {
                    String result;
                    if (itemStyle.getSize() == 0) {
                        result = e.getSpotPinUri();
                    } else {
                        result = e.getSpotPinSmallUri();
                    }
                    if (result != null && !result.isEmpty()) {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Falls back to the spot's own PinIcons only when no event supplies a URI.
     */
    public static String getDisplayText(@NonNull Spot spot, @NonNull PinStyle itemStyle) {
        final @Nullable String text = pickItemText(spot, itemStyle);
        if (text != null) return text;
        else return pickFallbackText(spot, itemStyle);
    }

    /**
     * Returns whatever the chosen PinIcons getter returns, without checking for emptiness.
     */
    private static String pickFallbackText(@NonNull Spot spot, @NonNull PinStyle itemStyle) {
        PinIcons pin = spot.getPin();

        if (!itemStyle.isPin()) return null;

        if (pin == null) {
            return null;
        } else {
            String result;
            boolean isBigSize = itemStyle.getSize() == 0;

            if (itemStyle.isCheckedIn()) {
                if (isBigSize) {
                    result = pin.getCheckinUri();
                } else {
                    result = pin.getCheckinSmallUri();
                }
            } else {
                if (isBigSize) {
                    result = pin.getNormalUri();
                } else {
                    result = pin.getNormalSmallUri();
                }
            }

            return result;
        }
    }

    /**
     * Returns the first place whose tag id equals the spot's tag id, or null when the list is
     * empty or nothing matches.
     */
    @Nullable
    public static Place findMatchingEntry(@NonNull ArrayList<Place> list, @NonNull Spot spot) {
        Place result;
        boolean lsExists = list.size() != 0;

        if (lsExists) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getTagId().equals(spot.getTag().getId())) {
                    result = list.get(i);
                    return result;
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * A missing notification radius defaults to 500 m.
     */
    public static double getRadiusMeters(@NonNull NotificationSpot notiSpot) {
        if (null == notiSpot.getNotificationRadius()) {
            return 500.0;
        } else {
            return notiSpot.getNotificationRadius();
        }
    }

    public static boolean hasExtraInfo(@NonNull Spot spot) {
        return spot.getNotificationVoices() != null && !spot.getNotificationVoices().isEmpty();
    }

    /**
     * False unless the spot itself is checked in. After that, any event whose checkin is set to
     * something other than 1 makes it false. Null events and null checkin values are ignored, so a
     * null or empty event list gives true.
     */
    public static boolean allItemsEnabled(@NonNull Spot spot) {
        if (!isEnabled(spot)) {
            return false;
        }

        List<Event> eventList = spot.getEvents();
        if (eventList != null) {
            for (Event event : eventList) {
                if (event != null && event.getCheckin() != null && event.getCheckin() != 1) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only a notCheckable value of exactly 1 counts as hidden.
     */
    public static boolean isNotHidden(@NonNull Spot spot) {
        return null == spot.getNotCheckable() || spot.getNotCheckable() != 1;
    }

    public static boolean isEnabled(@NonNull Spot spot) {
        return null != spot.getCheckin() && spot.getCheckin() == 1;
    }

    /**
     * A spot without a geofence radius uses AppConstants.MAX_COUNT as its radius. The comparison
     * is strict, so a distance equal to the radius is out of range.
     */
    public static boolean isWithinRange(@NonNull Spot spot, double meter) {
        int radius = spot.getGfRadius() == null ? AppConstants.MAX_COUNT : spot.getGfRadius();
        return ButaimeguriApplication.getApiSettings().isLocationCheckDisabled() ||
                meter < (double) radius;
    }

    /**
     * A null location counts as not nearby, unless the location-check-disabled setting is on.
     */
    public static boolean isNearby(@NonNull Spot spot, @Nullable Location currentLocation) {
        return ButaimeguriApplication.getApiSettings().isLocationCheckDisabled()
                || (currentLocation != null
                && isNearLatLng(spot,
                currentLocation.getLatitude(),
                currentLocation.getLongitude()));
    }

    /**
     * Returns false whenever either side lacks coordinates, before isWithinRange is reached, so
     * the disabled-check setting does not apply here.
     */
    public static boolean isNearLatLng(@NonNull Spot spot, @Nullable Double lat, @Nullable Double lng) {
        // spot cannot use a location
        if (lat == null || lng == null
                || spot.getLatitude() == null
                || spot.getLongitude() == null) return false;

        float[] distance = new float[3];
        Location.distanceBetween(lat, lng, spot.getLatitude(), spot.getLongitude(), distance);
        return isWithinRange(spot, distance[0]);
    }

    /**
     * Unlike isNearLatLng, compares against the given meter value and ignores both the spot's
     * radius and the disabled-check setting.
     */
    public static boolean isWithinDistance(@NonNull Spot spot, @Nullable Double lat, @Nullable Double lng, double meter) {
        // spot cannot use a location
        if (lat == null || lng == null
                || spot.getLatitude() == null
                || spot.getLongitude() == null) return false;

        float[] distance = new float[3];
        Location.distanceBetween(lat, lng, spot.getLatitude(), spot.getLongitude(), distance);
        return distance[0] < meter;
    }

    public static void setStatusFlag(@NonNull Spot spot, boolean isCheckedIn) {
        spot.setCheckin(isCheckedIn ? 1 : 0);
    }

    /**
     * Keeps spots of type 1 or 3 in their original order, in a new list.
     */
    public static ArrayList<Spot> filterCheckinTargets(@NonNull ArrayList<Spot> spots) {
        ArrayList<Spot> result = new ArrayList<>();

        for (Spot spot : spots) {
            if (spot.getType() == 1 || spot.getType() == 3) {
                result.add(spot);
            }
        }

        return result;
    }

    /**
     * Stores a CheckinRecord with status 3 (visited) and no data for the notification spot's
     * id. The id is read first, so the lambda captures only a long and not the spot.
     */
    public static void recordCheckin(@NonNull NotificationSpot notiSpot) {
        final long contentId = notiSpot.getId();

        // try-with-resources closes the Realm instance after the transaction has committed, or
        // after it has been cancelled by an exception.
        try (Realm db = Realm.getInstance(ButaimeguriApplication.getRealm())) {
            db.executeTransaction(realm -> addCheckinRecord(contentId, realm));
        }
    }

    private static void addCheckinRecord(long contentId, Realm realm) {
        CheckinRecord record = new CheckinRecord();
        record.setSpotItemId(contentId);
        record.setStatus(3);
        record.setData(null);

        // insertOrUpdate replaces an existing object with the same primary key instead of failing.
        realm.insertOrUpdate(record);
    }
}
