// Stand-in for Flurry's com.flurry.android.FlurryAgent (Flurry analytics is an outside service that
// can't be had here): the agent's static calls keep the user id and the logged events in memory,
// and nothing is sent. Tests read them with getLoggedEventsForTest() / getUserIdForTest().
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** One logged event: its name and a copy of its parameters (empty for none). */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, String> params;

        LoggedEvent(String name, Map<String, String> params) {
            this.name = name;
            this.params = Collections.unmodifiableMap(new HashMap<>(params));
        }
    }

    private static final List<LoggedEvent> events = new ArrayList<>();
    private static String userId;
    private static String apiKey;
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static final class Builder {
        private boolean logEnabled;

        public Builder() {
        }

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (context == null) {
                throw new NullPointerException("Context cannot be null");
            }
            synchronized (events) {
                FlurryAgent.apiKey = apiKey;
                FlurryAgent.logEnabled = logEnabled;
            }
        }
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, Collections.emptyMap());
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        synchronized (events) {
            events.add(new LoggedEvent(eventId, parameters == null ? Collections.emptyMap() : parameters));
        }
    }

    public static void setUserId(String id) {
        synchronized (events) {
            userId = id;
        }
    }

    /** Test hook: the events logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEventsForTest() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }

    /** Test hook: the user id last set. */
    public static String getUserIdForTest() {
        synchronized (events) {
            return userId;
        }
    }
}
