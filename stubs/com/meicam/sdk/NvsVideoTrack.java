// Stand-in for the Meishe engine's com.meicam.sdk.NvsVideoTrack (closed native SDK, not served): video
// clips and the transitions between them.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsVideoTrack extends NvsTrack {
    private final Map<Integer, NvsVideoTransition> transitions = new HashMap<>();

    NvsVideoTrack(NvsTimeline timeline) {
        super(timeline);
    }

    /** Null when the file cannot be read. */
    public NvsVideoClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info == null || info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_AUDIO) return null;
        return place(new NvsVideoClip(this, filePath, info, inPoint, trimIn, trimOut));
    }

    public NvsVideoClip getClipByIndex(int index) {
        return (NvsVideoClip) clipAt(index);
    }

    @Override
    public boolean removeAllClips() {
        transitions.clear();
        return super.removeAllClips();
    }

    /** The transition from clip srcClipIndex to the next one; null without a next clip or a name. */
    public NvsVideoTransition setBuiltinTransition(int srcClipIndex, String transitionName) {
        if (transitionName == null || transitionName.isEmpty()) return null;
        return putTransition(srcClipIndex, new NvsVideoTransition(transitionName, null));
    }

    /** Null also when no transition package of that id is installed. */
    public NvsVideoTransition setPackagedTransition(int srcClipIndex, String packageId) {
        if (!timeline.context.getAssetPackageManager()
                .isInstalled(packageId, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOTRANSITION)) {
            return null;
        }
        return putTransition(srcClipIndex, new NvsVideoTransition(null, packageId));
    }

    public NvsVideoTransition getTransitionBySourceClipIndex(int srcClipIndex) {
        return transitions.get(srcClipIndex);
    }

    private NvsVideoTransition putTransition(int srcClipIndex, NvsVideoTransition transition) {
        if (srcClipIndex < 0 || srcClipIndex + 1 >= getClipCount()) return null;
        transitions.put(srcClipIndex, transition);
        return transition;
    }
}
