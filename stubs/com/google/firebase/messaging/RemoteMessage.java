/*
 * Stand-in for Firebase Cloud Messaging (needs a Firebase project and Google Play services, not
 * served): a push message as the push host hands it in.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    /**
     * Only the body is kept, while the library's notification also has a title, an icon and more.
     */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    // A null notification body makes a data-only message.
    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = data;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    // The data payload.
    public Map<String, String> getData() {
        return data;
    }

    // The sender.
    public String getFrom() {
        return from;
    }

    // The notification payload, or null.
    public Notification getNotification() {
        return notification;
    }
}
