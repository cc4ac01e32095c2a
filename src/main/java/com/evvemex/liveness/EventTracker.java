package com.evvemex.liveness;

/**
 * Builds the events of a session, keyed by the current session key.
 */
public class EventTracker {
    public static String sessionKey;

    public static final class Holder {
        public static final EventTracker instance = new EventTracker();
    }

    public String buildEvent(String name, String sessionId, int stepType) {
        return name + ":" + sessionKey + ":" + sessionId + ":" + stepType;
    }
}
