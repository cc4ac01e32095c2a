package com.evvemex.liveness;

/**
 * A capture session over one camera source.
 */
public abstract class SessionBase {
    public CameraSource cameraSource;

    public abstract void stopCapture();
}
