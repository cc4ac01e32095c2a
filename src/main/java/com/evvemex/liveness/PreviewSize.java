package com.evvemex.liveness;

/**
 * A camera preview size in pixels.
 */
public class PreviewSize {
    public int width;
    public int height;
}
