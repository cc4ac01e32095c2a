/*
 * Draws camera preview frames through OpenGL as both a GLSurfaceView renderer and a camera preview
 * callback. onSurfaceChanged builds the drawer, the texture and a SurfaceTexture for a new size,
 * then hands the SurfaceTexture to the TextureListener. onPreviewFrame flags that a frame has
 * arrived, copies its bytes and queues an ImageProcessor upload onto the GL thread, then asks the
 * view to render. onDrawFrame draws the texture only after a frame has been flagged, so
 * frameAvailable is the state shared between the camera callback and the GL thread.
 */
package com.evvemex.liveness;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evvemex.lv5.sdk.view.CameraGLSurfaceView;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, CameraController.PreviewListener {
    public ImageProcessor processor = new ImageProcessor();
    /**
     * -1 means no texture has been created yet; GlCleanupTask deletes the texture only when this
     * is not -1.
     */
    public int textureId = -1;
    public boolean mirrored = true;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public byte[] frameData;
    /**
     * Forces the first onSurfaceChanged to build the GL state even if the size already matches the
     * starting 0 by 0.
     */
    public boolean firstFrame = true;

    public ErrorListener2 errorListener;
    public TextureDrawer renderer;
    public SurfaceTexture surfaceTexture;
    public CameraRenderer.TextureListener textureListener;
    public Context context;
    public boolean flipped = false;

    /**
     * Static, so the flag is shared by every renderer; when set, onDrawFrame counts drawn frames
     * in frameCount.
     */
    public static volatile boolean logging;

    public int frameCount = 0;
    public CameraGLSurfaceView.RenderHost glViewRef;
    public PreviewSize previewSize;
    /**
     * Written by the preview callback and read on the GL thread. It is never cleared here, so once
     * it is set, every later draw goes ahead.
     */
    public AtomicBoolean frameAvailable = new AtomicBoolean(false);

    public CameraRenderer(PreviewSize previewSize, FrameSource frameSource, CameraRenderer.TextureListener listener, ErrorListener2 errorListener2) {
        this.textureListener = listener;
        this.errorListener = errorListener2;
        this.context = AppContextHolder.getInstance().getContext();
        this.previewSize = null;
        // Only orientation 90 mirrors here; onSurfaceChanged later widens this to 0 or 90.
        this.mirrored = CameraConfig.orientation == 90;
        logging = false;
        this.flipped = ConfigFactory.getInstance(this.context).isFlipEnabled();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        try {
            // Rebuilds only on a size change or on the first call. For example, 1080 by 1920 after
            // 1080 by 1920 does nothing once firstFrame is false.
            if (this.viewWidth != width || this.viewHeight != height || this.firstFrame) {
                // The size is zeroed first, so if a later step throws and the exception is
                // swallowed below, the next call sees a mismatch and rebuilds.
                this.viewWidth = 0;
                this.viewHeight = 0;
                if (this.surfaceTexture != null) {
                    this.surfaceTexture.release();
                    this.surfaceTexture = null;
                }

                if (this.firstFrame) {
                    this.firstFrame = false;
                }

                this.viewWidth = width;
                this.viewHeight = height;
                this.renderer = new TextureDrawer(this.context);
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                // The texture is a fixed 480 by 640, the same output size processFrame gives the
                // processor.
                this.textureId = TextureFactory.createTexture(480, 640);
                if (this.surfaceTexture != null) {
                    this.surfaceTexture.release();
                }

                this.surfaceTexture = new SurfaceTexture(10);
                if (this.textureListener != null) {
                    try {
                        // Listener errors are printed and swallowed so the rest of the GL setup
                        // still runs.
                        this.textureListener.onTextureReady(this.surfaceTexture);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                this.mirrored = CameraConfig.orientation == 90 || CameraConfig.orientation == 0;
                this.renderer.setup();
                GLES20.glViewport(0, 0, width, height);
            }
        } catch (Throwable e) {
        }
    }

    public void onDrawFrame(GL10 gl) {
        try {
            // Nothing is drawn until onPreviewFrame has received non-null data.
            if (this.frameAvailable.get()) {
                if (logging) {
                    ++this.frameCount;
                }

                // Depth testing, which onSurfaceChanged enables, and any other leftover
                // per-fragment tests are turned off before each draw so the textured quad is not
                // discarded.
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                GLES20.glDisable(GLES20.GL_STENCIL_TEST);
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                GLES20.glDisable(GLES20.GL_CULL_FACE);
                GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
                this.renderer.draw(this.textureId, this.mirrored);
                GLES20.glFlush();
                GLES20.glFinish();
            }
        } catch (Throwable e) {
            // Draw errors go to the ErrorListener2 instead of escaping the GL thread.
            if (this.errorListener != null) {
                this.errorListener.onError(e);
            }
        }

    }

    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data != null) {
            this.frameAvailable.set(true);
        }

        // Queuing the upload before requestRender lets GLSurfaceView run it on the GL thread ahead
        // of the draw that the request triggers.
        this.processFrame(data, this.previewSize.width, this.previewSize.height, camera);
        ((CameraGLSurfaceView.DefaultRenderHost) this.glViewRef).glView.requestRender();
    }

    /**
     * Does nothing when glViewRef is null. The frame is copied into frameData on the calling
     * thread, so frameData must hold at least imageData.length bytes or arraycopy throws.
     */
    public final void processFrame(final byte[] imageData, final int width, final int height, Camera camera) {
        if (this.glViewRef != null) {
            System.arraycopy(imageData, 0, this.frameData, 0, imageData.length);
            CameraGLSurfaceView.RenderHost host = this.glViewRef;
            Runnable task = new Runnable() {
                public void run() {
                    ImageProcessor imageProcessor = CameraRenderer.this.processor;
                    imageProcessor.outputWidth = 480;
                    imageProcessor.outputHeight = 640;
                    // Runs on the GL thread, uploading the preview's width by height frame into
                    // textureId with the output fixed at 480 by 640.
                    imageProcessor.process(CameraRenderer.this.frameData, CameraRenderer.this.textureId, width, height, CameraRenderer.this.mirrored, 0.0F, 0.0F, CameraRenderer.this.flipped);
                }
            };
            ((CameraGLSurfaceView.DefaultRenderHost) host).glView.queueEvent(task);
        }
    }

    public interface TextureListener {
        void onTextureReady(SurfaceTexture surfaceTexture);
    }

    public interface FrameSource {
    }
}
