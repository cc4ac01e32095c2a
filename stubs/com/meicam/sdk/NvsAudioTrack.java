// Stand-in for the Meishe engine's com.meicam.sdk.NvsAudioTrack (closed native SDK, not served).
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {
    NvsAudioTrack(NvsTimeline timeline) {
        super(timeline);
    }

    /** Null when the file cannot be read or has no sound. */
    public NvsAudioClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info == null || info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE) return null;
        return place(new NvsAudioClip(this, filePath, info, inPoint, trimIn, trimOut));
    }

    /** The whole file, after the last clip. */
    public NvsAudioClip appendClip(String filePath) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        return info == null ? null : addClip(filePath, getDuration(), 0, info.getDuration());
    }

    public NvsAudioClip getClipByIndex(int index) {
        return (NvsAudioClip) clipAt(index);
    }
}
