/*
 * Creates an audio playback capture configuration builder bound to the given MediaProjection,
 * which its constructor requires up front.
 */
package unnamed;

import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

public abstract class AudioPlaybackCaptureConfigurationBuilderFactory {
    public static AudioPlaybackCaptureConfiguration.Builder newAudioPlaybackCaptureConfigurationBuilder(MediaProjection mediaProjection) {
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
    }
}
