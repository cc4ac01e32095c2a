// Stand-in for the Meishe engine's com.meicam.sdk.NvsAudioClip (closed native SDK, not served): a clip
// of an audio track; a looped one may be trimmed past the file's end.
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    NvsAudioClip(NvsTrack track, String filePath, NvsAVFileInfo info, long inPoint, long trimIn, long trimOut) {
        super(track, filePath, info, inPoint, trimIn, trimOut);
    }

    public void setLoopAudio(boolean loopAudio) {
        loop = loopAudio;
    }
}
