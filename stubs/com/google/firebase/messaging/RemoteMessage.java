// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: a push message read from
// the extras of the intent that delivers it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The message's data payload: the extras less the push service's own keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** When the message was sent, in milliseconds since the epoch. */
    public long getSentTime() {
        Object sentTime = bundle.get("google.sent_time");
        return sentTime instanceof Long ? (Long) sentTime
                : sentTime instanceof String ? Long.parseLong((String) sentTime) : 0;
    }
}
