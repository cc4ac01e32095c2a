package com.evvemex.liveness;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread frame work is posted to.
 */
public class FrameHandler {
    public HandlerThread thread;
    public Handler handler;

    public FrameHandler() {
        prepare();
    }

    /** Starts the thread again unless it runs. */
    public void prepare() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("liveness-frames");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /** Drops pending work. */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
    }

    public void quit() {
        if (thread != null) {
            thread.quitSafely();
        }
    }
}
