/*
 * Defines the callback contract for raw preview frames from android.hardware.Camera.
 */
package com.evvemex.liveness;

import android.hardware.Camera;

/**
 * Camera preview contracts.
 */
public class CameraController {
    public interface PreviewListener {
        void onPreviewFrame(byte[] data, Camera camera);
    }
}
