// Stand-in for Mp4Composer-android's com.daasuu.mp4compose.filter.GlFilter (not served): setup(), draw(texName, fbo)
// draws one frame, onDraw() is a subclass's extra work for a frame (none here), release(), setFrameSize(width, height).
// The GL drawing itself is the host's.
package com.daasuu.mp4compose.filter;

import android.opengl.GLES20;
import com.daasuu.mp4compose.gl.GlFramebufferObject;

public class GlFilter {
    protected int frameWidth;
    protected int frameHeight;

    public void setup() {
    }

    /** Draws the input texture into fbo (or the current target when null). */
    public void draw(int texName, GlFramebufferObject fbo) {
        if (fbo != null) {
            fbo.enable();
        }
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void onDraw() {
    }

    public void release() {
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }
}
