package com.evvemex.liveness;

/**
 * Frame feed for the native camera: processes the queued frames on the frame handler's thread and
 * posts itself again until the session finishes.
 */
public class PreviewTask implements Runnable {
    public final FrameHandler frameHandler;
    public final long cameraHandle;
    public final int rotation;
    public final DetectSession session;

    public PreviewTask(FrameHandler frameHandler, long cameraHandle, int rotation, DetectSession session) {
        this.frameHandler = frameHandler;
        this.cameraHandle = cameraHandle;
        this.rotation = rotation;
        this.session = session;
    }

    @Override
    public void run() {
        for (byte[] frame; (frame = session.frames.poll()) != null; ) {
            session.processFrame(frame);
        }
        if (!session.finished.get()) {
            frameHandler.handler.postDelayed(this, 20);
        }
    }
}
