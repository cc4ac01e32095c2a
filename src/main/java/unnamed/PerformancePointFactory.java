/*
 * Creates a video PerformancePoint from a frame width, height and frame rate, passed unchanged to
 * the constructor.
 */
package unnamed;

import android.media.MediaCodecInfo;

public abstract class PerformancePointFactory {
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint newPerformancePoint(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }
}
