/*
 * Returns a fresh media metrics PlaybackMetrics builder on every call.
 */
package unnamed;

import android.media.metrics.PlaybackMetrics;

public abstract class PlaybackMetricsBuilderFactory {
    public static PlaybackMetrics.Builder newPlaybackMetricsBuilder() {
        return new PlaybackMetrics.Builder();
    }
}
