// Stand-in for the Meishe engine's com.meicam.sdk.NvsTimelineVideoFx (closed native SDK, not served): a
// packaged video fx over a span of the timeline.
package com.meicam.sdk;

public class NvsTimelineVideoFx extends NvsVideoFx {
    private final long inPoint, outPoint;

    NvsTimelineVideoFx(String packageId, long inPoint, long outPoint) {
        super(packageId);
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
