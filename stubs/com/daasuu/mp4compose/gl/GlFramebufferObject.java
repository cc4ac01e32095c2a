// Stand-in for Mp4Composer-android's com.daasuu.mp4compose.gl.GlFramebufferObject (not served), under its callers'
// shortened names: a() binds the framebuffer, b() is its id. GL is the host's.
package com.daasuu.mp4compose.gl;

import android.opengl.GLES20;

public class GlFramebufferObject {
    private int framebufferName;

    public void a() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferName);
    }

    public int b() {
        return framebufferName;
    }
}
