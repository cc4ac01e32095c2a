// Stand-in for the Meishe engine's com.meicam.sdk.NvsTrack (closed native SDK, not served): the clips of
// one track in timeline order and the track's volume.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTrack extends NvsObject {
    final NvsTimeline timeline;
    final List<NvsClip> clips = new ArrayList<>();
    float leftVolume = 1, rightVolume = 1;

    NvsTrack(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    public int getClipCount() {
        return clips.size();
    }

    public boolean removeAllClips() {
        clips.clear();
        return true;
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        leftVolume = leftVolumeGain;
        rightVolume = rightVolumeGain;
    }

    /** The end of the last clip. */
    public long getDuration() {
        long end = 0;
        for (NvsClip clip : clips) end = Math.max(end, clip.getOutPoint());
        return end;
    }

    NvsClip clipAt(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    /** Adds the clip of a readable file at its in point, keeping the clips in timeline order. */
    <T extends NvsClip> T place(T clip) {
        int at = 0;
        while (at < clips.size() && clips.get(at).inPoint <= clip.inPoint) at++;
        clips.add(at, clip);
        return clip;
    }

    void clipLengthChanged(NvsClip clip, long oldOutPoint, boolean affectSibling) {
        if (!affectSibling) return;
        long shift = clip.getOutPoint() - oldOutPoint;
        for (int i = clips.indexOf(clip) + 1; i < clips.size(); i++) clips.get(i).inPoint += shift;
    }
}
