package com.evvemex.liveness;

/**
 * Orientation of the camera in use, in degrees.
 */
public class CameraConfig {
    public static int orientation;
}
