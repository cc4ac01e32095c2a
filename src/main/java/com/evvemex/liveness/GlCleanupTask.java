/*
 * Frees a CameraRenderer's shader program and texture, and marks its drawer as not ready. It makes
 * GLES20 calls, so it must run on the thread that owns the GL context.
 */
package com.evvemex.liveness;

import android.opengl.GLES20;

public class GlCleanupTask implements Runnable {
    public final CameraRenderer renderer;

    public GlCleanupTask(CameraRenderer renderer) {
        this.renderer = renderer;
    }

    public void run() {
        if (this.renderer.renderer != null) {
            TextureDrawer drawer = this.renderer.renderer;
            drawer.ready = false;
            GLES20.glDeleteProgram(drawer.program);
        }

        if (this.renderer.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.renderer.textureId}, 0);
        }
    }
}
