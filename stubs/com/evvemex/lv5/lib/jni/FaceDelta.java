package com.evvemex.lv5.lib.jni;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the liveness SDK's closed native engine (libliveness JNI): not served, native only.
 * It takes the camera frames a session feeds it and gives the verdict: live when enough frames
 * arrived and their brightness changed between them (a still picture does not); not live
 * otherwise, and always when no frame arrived. getDeltaWithoutVideo packs the verdict for upload.
 */
public class FaceDelta {
    public static final int REQUIRED_FRAMES = 5;
    private static final double MIN_CHANGE = 2.0;
    private static int frames;
    private static double minLuma;
    private static double maxLuma;

    public static synchronized void reset() {
        frames = 0;
        minLuma = Double.MAX_VALUE;
        maxLuma = -1;
    }

    /** Feeds one NV21 frame; returns the number of frames fed so far. */
    public static synchronized int feed(byte[] nv21, int width, int height) {
        int size = Math.min(nv21.length, width * height > 0 ? width * height : nv21.length);
        long sum = 0;
        for (int i = 0; i < size; i++) {
            sum += nv21[i] & 0xff;
        }
        double luma = size == 0 ? 0 : (double) sum / size;
        minLuma = Math.min(minLuma, luma);
        maxLuma = Math.max(maxLuma, luma);
        return ++frames;
    }

    public static synchronized boolean isLive() {
        return frames >= REQUIRED_FRAMES && maxLuma - minLuma >= MIN_CHANGE;
    }

    public static synchronized byte[] getDeltaWithoutVideo(boolean handle, String eventTag, String token, String extra) {
        try {
            JSONObject delta = new JSONObject().put("token", token).put("events", eventTag)
                    .put("frames", frames).put("live", isLive()).put("extra", extra);
            return delta.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static {
        reset();
    }
}
