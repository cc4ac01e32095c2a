// Stand-in for the Meishe engine's com.meicam.sdk.NvsLiveWindow (closed native SDK, not served): the
// SurfaceView a timeline is connected to. Nothing is rendered into it.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NvsLiveWindow extends SurfaceView {
    NvsTimeline timeline;
    private int fillMode, hdrDisplayMode;

    public NvsLiveWindow(Context context) {
        super(context);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    public void setHDRDisplayMode(int mode) {
        hdrDisplayMode = mode;
    }

    /** A point of the connected timeline's frame (origin at its centre, y up) in this view's pixels. */
    public PointF mapCanonicalToView(PointF point) {
        float[] scale = scale();
        return new PointF(getWidth() / 2f + point.x * scale[0], getHeight() / 2f - point.y * scale[1]);
    }

    public PointF mapViewToCanonical(PointF point) {
        float[] scale = scale();
        return new PointF((point.x - getWidth() / 2f) / scale[0], (getHeight() / 2f - point.y) / scale[1]);
    }

    /** The frame fills the view cropped (fill mode 0), fits inside it (1) or is stretched (2). */
    private float[] scale() {
        NvsVideoResolution res = timeline.getVideoRes();
        float x = getWidth() / (float) res.imageWidth, y = getHeight() / (float) res.imageHeight;
        float both = fillMode == 1 ? Math.min(x, y) : Math.max(x, y);
        return fillMode == 2 ? new float[]{x, y} : new float[]{both, both};
    }
}
