/*
 * Picks a camera, opens it through android.hardware.Camera and wraps it as the CameraApi
 * LegacyCamera. LegacyCamera copies the preview size to the session, starts the preview and pushes
 * each frame to DetectSession.onFrame. The sensor orientation is also written to the static
 * CameraConfig.orientation. The constructor opens the camera at once, so each CameraSource holds
 * an open camera until close.
 */
package com.evvemex.liveness;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * The front camera (else camera 0), opened through android.hardware.Camera.
 */
public class CameraSource {
    public final CameraApi camera;
    public boolean mirrored;
    private int orientation;

    public CameraSource() {
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Scans ids from highest to lowest and stops at the first front-facing one, else at id 0;
        // e.g. ids 0 back, 1 front, 2 back give 1, and ids 0 back, 1 back give 0 with mirrored
        // false.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (i == 0 || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                mirrored = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                orientation = info.orientation;
                break;
            }
        }
        // Written even when the loop never matched, and then it is 0.
        CameraConfig.orientation = orientation;
        // With no cameras the loop is skipped and open(0) throws RuntimeException, which init
        // reports as STOP_DEVICE_NOT_SUPPORT.
        camera = new LegacyCamera(Camera.open(id));
    }

    public int getRotation() {
        return orientation;
    }

    public static class LegacyCamera implements CameraApi, Camera.PreviewCallback {
        public Camera camera;
        private DetectSession session;

        LegacyCamera(Camera camera) {
            this.camera = camera;
        }

        @Override
        public void close() {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

        @Override
        public void setFrameCallback(DetectSession session) {
            this.session = session;
            camera.setPreviewCallback(this);
        }

        @Override
        public void setPreviewTexture(SurfaceTexture surfaceTexture) {
            // The checked IOException is rethrown unchecked as IllegalStateException.
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void startPreview(DetectSession session) {
            // The preview size is copied before the preview starts, so frame handling uses the
            // size the camera delivers; a null size leaves the session's values unchanged.
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (size != null) {
                session.previewWidth = size.width;
                session.previewHeight = size.height;
            }
            camera.startPreview();
        }

        @Override
        public Type getType() {
            return Type.CAMERA1;
        }

        @Override
        public long getHandle() {
            return 0;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data != null && session != null) {
                session.onFrame(data);
            }
        }
    }
}
