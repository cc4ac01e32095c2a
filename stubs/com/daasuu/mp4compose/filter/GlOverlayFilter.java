// Stand-in for Mp4Composer-android's com.daasuu.mp4compose.filter.GlOverlayFilter (not served): each frame it clears a
// bitmap of the input size, lets drawCanvas(Canvas) paint on it and uploads it over the frame.
package com.daasuu.mp4compose.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Size;
import com.daasuu.mp4compose.gl.GlFramebufferObject;

public class GlOverlayFilter extends GlFilter {
    protected Size inputResolution = new Size(0, 0);
    private Bitmap overlay;

    @Override
    public void draw(int texName, GlFramebufferObject fbo) {
        super.draw(texName, fbo);
        if (overlay == null) {
            return;
        }
        overlay.eraseColor(Color.TRANSPARENT);
        drawCanvas(new Canvas(overlay));
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void release() {
        super.release();
        if (overlay != null) {
            overlay.recycle();
            overlay = null;
        }
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        inputResolution = new Size(width, height);
        overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Paints this frame's overlay. */
    protected void drawCanvas(Canvas canvas) {
    }
}
