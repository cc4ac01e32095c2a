// Stand-in for org.light.gles.RenderChecker (Tencent Effect's closed GPU check).
package org.light.gles;

import android.opengl.GLES20;

/** check() reads the GPU renderer name of the current GL context into render (null without one). */
public class RenderChecker {
    public String render;

    public void check() {
        try {
            render = GLES20.glGetString(GLES20.GL_RENDERER);
        } catch (UnsatisfiedLinkError e) {
            render = null;
        }
    }
}
