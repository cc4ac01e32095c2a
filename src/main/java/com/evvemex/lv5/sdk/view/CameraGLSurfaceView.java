package com.evvemex.lv5.sdk.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * GL view for the camera preview; a RenderHost gives the renderer its view.
 */
public class CameraGLSurfaceView extends GLSurfaceView {
    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public interface RenderHost {
    }

    public static class DefaultRenderHost implements RenderHost {
        public GLSurfaceView glView;
    }
}
