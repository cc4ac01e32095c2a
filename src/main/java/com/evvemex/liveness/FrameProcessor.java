package com.evvemex.liveness;

/**
 * Hooks itself into a recorder and hands each recorded frame, with its size, to the session.
 */
public class FrameProcessor {
    public final DetectSession.FrameCallback callback;
    public final int width;
    public final int height;

    public FrameProcessor(VideoRecorder recorder, DetectSession.FrameCallback callback, int width, int height) {
        this.callback = callback;
        this.width = width;
        this.height = height;
        recorder.processor = this;
    }

    public void onFrameWritten(byte[] frame) {
        callback.onFrame(frame, width, height);
    }
}
