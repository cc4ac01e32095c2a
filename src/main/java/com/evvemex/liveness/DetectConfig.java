package com.evvemex.liveness;

/**
 * Camera values shared with the detection code.
 */
public class DetectConfig {
    public static int cameraRotation;
}
