// Stand-in for Firebase Messaging's RemoteMessage (firebase-messaging): a data map and an optional notification, as a test builds them.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Built straight from a map and notification; Firebase itself builds messages from a Bundle or
     * RemoteMessage.Builder.
     */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null ? new HashMap<String, String>() : data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The sender; a message a test hands in has none. */
    public String getFrom() {
        return null;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String icon;
        private final String sound;

        public Notification(String title, String body, String icon, String sound) {
            this.title = title;
            this.body = body;
            this.icon = icon;
            this.sound = sound;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getIcon() {
            return icon;
        }

        public String getSound() {
            return sound;
        }
    }
}
