// Stand-in for android-openGL-canvas's GL canvas (not served; the callers name it com.chillingvan.canvasgl.glcanvas.
// RawCanvas): the target CanvasGL draws into, the GL context current on the calling thread. GL is the host's.
package com.chillingvan.canvasgl.glcanvas;

import android.opengl.GLES20;

public class RawCanvas {
    public void setSize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }
}
