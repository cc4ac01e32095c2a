package com.evvemex.liveness;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the logged events; the tag is all of them, in order, sent with the delta.
 */
public class EventLogger {
    private static final List<String> events = new ArrayList<>();

    public static synchronized void log(String event) {
        events.add(event);
    }

    public static synchronized String getTag() {
        return String.join(",", events);
    }
}
