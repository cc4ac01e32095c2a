// Stand-in for android-openGL-canvas's com.chillingvan.canvasgl.CanvasGL (not served): draws bitmaps into the current
// GL target by uploading each one as a texture. Drawing is the renderer's part and GL the host's.
package com.chillingvan.canvasgl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import com.chillingvan.canvasgl.glcanvas.GLES20Canvas;

public class CanvasGL {
    private final GLES20Canvas glCanvas;
    private int height;

    public CanvasGL(GLES20Canvas glCanvas) {
        this.glCanvas = glCanvas;
    }

    public void setSize(int width, int height) {
        this.height = height;
        glCanvas.setSize(width, height);
    }

    public void drawBitmap(Bitmap bitmap, int left, int top) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glViewport(left, height - top - bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDeleteTextures(1, texture, 0);
    }
}
