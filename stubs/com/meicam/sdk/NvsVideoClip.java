// Stand-in for the Meishe engine's com.meicam.sdk.NvsVideoClip (closed native SDK, not served): a clip
// of a video track with its raw fx list and image motion settings.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {
    final List<NvsVideoFx> rawFx = new ArrayList<>();
    boolean imageMotionAnimationEnabled = true;
    int imageMotionMode;

    NvsVideoClip(NvsTrack track, String filePath, NvsAVFileInfo info, long inPoint, long trimIn, long trimOut) {
        super(track, filePath, info, inPoint, trimIn, trimOut);
    }

    public int getRawFxCount() {
        return rawFx.size();
    }

    public NvsVideoFx getRawFxByIndex(int index) {
        return index >= 0 && index < rawFx.size() ? rawFx.get(index) : null;
    }

    /** Null when no video fx package of that id is installed. */
    public NvsVideoFx insertRawPackagedFx(String packageId, int index) {
        if (!track.timeline.context.getAssetPackageManager()
                .isInstalled(packageId, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOFX)) {
            return null;
        }
        NvsVideoFx fx = new NvsVideoFx(packageId);
        rawFx.add(Math.max(0, Math.min(index, rawFx.size())), fx);
        return fx;
    }

    public boolean removeAllVideoFx() {
        rawFx.clear();
        return true;
    }

    public boolean isImageMotionAnimationEnabled() {
        return imageMotionAnimationEnabled;
    }

    public void setImageMotionAnimationEnabled(boolean enabled) {
        imageMotionAnimationEnabled = enabled;
    }

    public int getImageMotionMode() {
        return imageMotionMode;
    }

    public void setImageMotionMode(int mode) {
        imageMotionMode = mode;
    }
}
