/*
 * Starts a builder seeded from an existing AudioFocusRequest, so callers can change some settings
 * and keep the rest.
 */
package unnamed;

import android.media.AudioFocusRequest;

public abstract class AudioFocusRequestBuilderCopier {
    public static AudioFocusRequest.Builder copyAudioFocusRequestBuilder(
            AudioFocusRequest audioFocusRequest) {
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }
}
