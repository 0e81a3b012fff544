// Stand-in for com.google.firebase:firebase-messaging (RemoteMessage): a plain value object that tests build with RemoteMessage.Builder.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    /** Extra, for tests. */
    public static class Builder {

        private final String from;
        private final Map<String, String> data = new HashMap<>();
        private String notificationBody;

        /**
         * The argument becomes getFrom() here, while the real Builder takes the destination
         * address.
         */
        public Builder(String from) {
            this.from = from;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder setNotificationBody(String body) {
            notificationBody = body;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, Collections.unmodifiableMap(new HashMap<>(data)),
                    notificationBody == null ? null : new Notification(notificationBody));
        }
    }
}
