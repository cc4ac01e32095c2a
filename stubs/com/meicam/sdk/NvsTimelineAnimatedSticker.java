// Stand-in for the Meishe engine's com.meicam.sdk.NvsTimelineAnimatedSticker (closed native SDK, not
// served): a sticker over a span of the timeline.
package com.meicam.sdk;

public class NvsTimelineAnimatedSticker extends NvsAnimatedSticker {
    private final long inPoint, outPoint;

    NvsTimelineAnimatedSticker(String packageId, float width, float height, long inPoint, long outPoint) {
        super(packageId, width, height);
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }
}
