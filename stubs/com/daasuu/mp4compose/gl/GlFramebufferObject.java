// Stand-in for Mp4Composer-android's com.daasuu.mp4compose.gl.GlFramebufferObject (not served): enable() binds the
// framebuffer, getFrameBufferName() is its id. GL is the host's.
package com.daasuu.mp4compose.gl;

import android.opengl.GLES20;

public class GlFramebufferObject {
    private int framebufferName;

    public void enable() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferName);
    }

    public int getFrameBufferName() {
        return framebufferName;
    }
}
