// Stand-in for android-openGL-canvas's com.chillingvan.canvasgl.glcanvas.GLES20Canvas (not served): the target CanvasGL
// draws into, the GL context current on the calling thread. GL is the host's.
package com.chillingvan.canvasgl.glcanvas;

import android.opengl.GLES20;

public class GLES20Canvas {
    public void setSize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }
}
