// Stand-in for the Meishe engine's com.meicam.sdk.NvsIconGenerator (closed native SDK, not served): the
// callback surface only; this stand-in is asked for no icon.
package com.meicam.sdk;

public class NvsIconGenerator {
    private IconCallback callback;

    public void setIconCallback(IconCallback callback) {
        this.callback = callback;
    }

    public void cancelTask(long taskId) {
    }

    public void release() {
        callback = null;
    }

    public interface IconCallback {
        void onIconReady(android.graphics.Bitmap icon, long timestamp, long taskId);
    }
}
