// Stand-in for the VAP player fork's com.tencent.qgame.mockanimplayer.util.ScaleTypeUtil (not served): keeps the
// layout and video sizes that the view's scale type is worked out from.
package com.tencent.qgame.mockanimplayer.util;

public class ScaleTypeUtil {
    private int layoutWidth;
    private int layoutHeight;
    private int videoWidth;
    private int videoHeight;

    public void setLayoutSize(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }
}
