// Stand-in for the Meishe engine's com.meicam.sdk.NvsLiveWindow (closed native SDK, not served): the
// SurfaceView a timeline is connected to. Nothing is rendered into it.
package com.meicam.sdk;

import android.content.Context;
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
}
