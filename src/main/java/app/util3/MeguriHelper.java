/*
 * Keeps check-in state on spots and their events in step. It copies event details from a response
 * list onto the events listed under each spot, marks events done, counts for each event how many
 * spot entries are checked in, and flags spots near the user's location. summarizeStamps turns the
 * events whose type has bit 1 set into a pair of counts held in a Dimensions object.
 */
package app.util3;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.Event;
import app.model.Spot;
import app.util.Logger;
import marker.Dimensions;

import java.util.HashMap;
import java.util.List;

public class MeguriHelper {

    public static Dimensions summarizeStamps(@Nullable List<Event> rawEvents) {

        Dimensions eventStamps = new Dimensions();

        // Only a null list sets both sizes to 0 here; an empty list or one with no matching event
        // leaves whatever Dimensions starts with.
        if (null == rawEvents) {
            eventStamps.setHeight(0);
            eventStamps.setWidth(0);
        } else {
            for (Event ev : rawEvents) {
                // Bit 1 of the type selects the event; height takes its spot count and width its
                // check-in count, null as 0. When several match, the last one overwrites the
                // others.
                if (ev.getType() != null && (ev.getType() & 1) > 0) {
                    eventStamps.setHeight(null == ev.getEventSpotNum() ? 0 : ev.getEventSpotNum());
                    eventStamps.setWidth(null == ev.getCheckinSpotNum() ? 0 : ev.getCheckinSpotNum());
                }
            }
        }

        return eventStamps;
    }

    public static void markAllEventsDone(@NonNull Spot spot) {
        // The spot's flag is set even when it has no events to mark.
        CheckinUtils.setStatusFlag(spot, true);
        List<Event> events = spot.getEvents();

        if (null == events) {
            return;
        }

        for (Event event : events) {
            event.setCheckin(1);
        }
    }

    /**
     * Associate event entities from response with fetched candidates
     */
    public static void copyEventDetails(@Nullable List<Spot> candidates, @Nullable List<Event> events) {

        if (null == candidates || null == events) {
            return;
        }

        // build event map by its id
        HashMap<Integer, Event> eventMap = new HashMap<>();
        for (Event e : events) {
            // A duplicate id in the response replaces the earlier event in the map.
            eventMap.put(e.getId(), e);
        }

        // copy event details to the candidates
        for (Spot c : candidates) {
            if (c.getEvents() == null) {
                continue;
            }

            for (Event e : c.getEvents()) {
                Event event = eventMap.get(e.getId());
                // A spot event with no match in the response is logged and left unchanged.
                if (event == null) {
                    Logger.error("MeguriHelper",
                            "data.events do not have sufficient event entities. Event.id = " + e.getId());
                    continue;
                }

                e.setType(event.getType());
                e.setHasPresent(event.getHasPresent());
                e.setPresent(event.getPresent());
                e.setSpotPinSmallUri(event.getSpotPinSmallUri());
                e.setSpotPinUri(event.getSpotPinUri());
                e.setCheckinPinSmallUri(event.getCheckinPinSmallUri());
                e.setCheckinPinUri(event.getCheckinPinUri());
            }
        }
    }

    /**
     * イベントごとのチェックイン数集計
     */
    public static void countParticipants(@Nullable List<Event> events, @Nullable List<Spot> spots) {

        if (null == events) {
            return;
        }

        for (Event event : events) {
            // The id is unboxed to int, so each event in the list must have a non-null id.
            int eventId = event.getId();

            int checkedSpots = 0;
            if (null != spots) {
                for (Spot spot : spots) {

                    if (null == spot.getEvents()) {
                        continue;
                    }

                    for (Event ev : spot.getEvents()) {
                        Integer comment = ev.getCheckin();
                        // Counts spot-event entries with check-in exactly 1 and the same id; if
                        // two spots each list event 7 as checked in, event 7 gets 2.
                        if (null != comment && (1 == comment) && ev.getId().equals(eventId)) {
                            ++checkedSpots;
                        }
                    }
                }
            }
            // Written for every event, so a null spot list resets each count to 0.
            event.setCheckinSpotNum(checkedSpots);
        }
    }


    /**
     * Update spots with current user locations
     *
     */
    public static void updateDistances(@Nullable List<Spot> spots, @Nullable Location currentLocation) {

        if (null == spots) {
            return;
        }

        // update spots
        for (Spot spot : spots) {
            // The location may be null and is handed to isNearby as it is; every spot's selected
            // flag is overwritten.
            spot.setSelected(CheckinUtils.isNearby(spot, currentLocation));
        }
    }


}
