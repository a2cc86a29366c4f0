// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (Firebase
// messaging can't be had here): a push message's data pairs and optional notification
// (title/body). The Builder is for tests, which deliver messages themselves.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String to;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String to, Map<String, String> data, Notification notification) {
        this.to = to;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.notification = notification;
    }

    public String getTo() {
        return to;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static final class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<>();
        private Notification notification;

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        /** Makes it a notification message with this title and body. */
        public Builder setNotification(String title, String body) {
            notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, data, notification);
        }
    }
}
