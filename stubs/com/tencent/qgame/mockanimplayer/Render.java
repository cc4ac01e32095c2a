// Stand-in for the VAP player fork's com.tencent.qgame.mockanimplayer.Render (not served): the framebuffer a frame is
// drawn into (0 is the default one). Drawing is the renderer's part, and GL the host's.
package com.tencent.qgame.mockanimplayer;

import android.opengl.GLES20;

public class Render {
    private int frameBufferId;

    public void setFrameBufferId(int frameBufferId) {
        this.frameBufferId = frameBufferId;
    }

    void renderFrame() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
