/*
 * Stand-in for Firebase (no push server): a received push message. a() the sender, b() the data,
 * c() the notification part with a() its title and b() its body.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    final String from;
    final Map<String, String> data;
    final a_2 notification;

    public RemoteMessage(String from, Map<String, String> data, a_2 notification) {
        this.from = from;
        this.data = (data == null) ? new HashMap<String, String>() : data;
        this.notification = notification;
    }

    public String a() {
        return from;
    }

    public Map<String, String> b() {
        return data;
    }

    public a_2 c() {
        return notification;
    }

    public static class a_2 {
        final String title;
        final String body;

        public a_2(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String a() {
            return title;
        }

        public String b() {
            return body;
        }
    }
}
