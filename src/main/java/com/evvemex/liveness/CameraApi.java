package com.evvemex.liveness;

import android.graphics.SurfaceTexture;

/**
 * A camera that previews into a texture and hands each frame to the session.
 */
public interface CameraApi {
    void close();

    void setFrameCallback(DetectSession session);

    void setPreviewTexture(SurfaceTexture surfaceTexture);

    void startPreview(DetectSession session);

    Type getType();

    /** The native camera handle; 0 for a camera without one. */
    long getHandle();

    /** A_CAMERA is the native (NDK) camera, CAMERA1 the android.hardware.Camera one. */
    enum Type {
        A_CAMERA,
        CAMERA1
    }
}
