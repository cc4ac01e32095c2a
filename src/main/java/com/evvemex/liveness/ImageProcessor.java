/*
 * Converts and uploads one camera frame per call. process samples the NV21 source by nearest pixel
 * into a reused direct RGBA buffer, then writes it into the texture with glTexSubImage2D. It must
 * run on a thread with a current GL context. outputWidth and outputHeight must be set first, and
 * the texture must already have storage of at least that size.
 */
package com.evvemex.liveness;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Turns an NV21 camera frame into an RGBA image of outputWidth x outputHeight (nearest pixel,
 * optionally mirrored and flipped) and uploads it into a texture.
 */
public class ImageProcessor {
    public int outputWidth;
    public int outputHeight;
    private ByteBuffer rgba;

    public void process(byte[] nv21, int texture, int width, int height, boolean mirror, float offsetX, float offsetY, boolean flip) {
        // The buffer is reallocated only when the output size changes, e.g. 320x240 needs 307200
        // bytes.
        if (rgba == null || rgba.capacity() != outputWidth * outputHeight * 4) {
            rgba = ByteBuffer.allocateDirect(outputWidth * outputHeight * 4);
        }
        rgba.clear();
        for (int oy = 0; oy < outputHeight; oy++) {
            // offsetY moves the start row by a fraction of the source height, and the result is
            // clamped to the last row; e.g. height 480, outputHeight 240, offsetY 0.1: oy 10 reads
            // row 48 + 20 = 68.
            int y = Math.min(height - 1, (int) (offsetY * height) + oy * height / outputHeight);
            y = flip ? height - 1 - y : y;
            for (int ox = 0; ox < outputWidth; ox++) {
                int x = Math.min(width - 1, (int) (offsetX * width) + ox * width / outputWidth);
                x = mirror ? width - 1 - x : x;
                int luma = nv21[y * width + x] & 0xff;
                // NV21 stores one interleaved V,U pair after the Y plane for each 2x2 block, so
                // the row is halved and x is rounded down to even.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Standard YUV-to-RGB factors, each clamped to 0..255; alpha is always opaque.
                rgba.put(clamp(luma + 1.402f * v)).put(clamp(luma - 0.344f * u - 0.714f * v)).put(clamp(luma + 1.772f * u)).put((byte) 255);
            }
        }
        rgba.flip();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, (int) value));
    }
}
