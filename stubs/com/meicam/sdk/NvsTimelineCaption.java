// Stand-in for the Meishe engine's com.meicam.sdk.NvsTimelineCaption (closed native SDK, not served): a
// caption over a span of the timeline, stacked by its z value.
package com.meicam.sdk;

public class NvsTimelineCaption extends NvsCaption {
    private final long inPoint, outPoint;
    private float zValue;

    NvsTimelineCaption(NvsTimeline timeline, String text, long inPoint, long outPoint) {
        super(timeline, text);
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public float getZValue() {
        return zValue;
    }

    public void setZValue(float zValue) {
        this.zValue = zValue;
    }
}
