/*
 * Creates a SurfaceTexture, choosing single-buffer mode when the flag is true.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public abstract class SurfaceTextureFactory {
    public static SurfaceTexture newSurfaceTexture(boolean singleBufferMode) {
        return new SurfaceTexture(singleBufferMode);
    }
}
