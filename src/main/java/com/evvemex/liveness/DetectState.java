package com.evvemex.liveness;

/**
 * The session being detected, cleared once its result is in.
 */
public class DetectState {
    public static DetectSession current;
}
