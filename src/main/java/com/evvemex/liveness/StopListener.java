package com.evvemex.liveness;

/**
 * Told when the screen recording of a session stops.
 */
public interface StopListener {
}
