package com.evvemex.liveness;

/**
 * Which frames a VideoRecorder writes.
 */
public enum FrameMode {
    AllFrames,
    FirstFrame
}
