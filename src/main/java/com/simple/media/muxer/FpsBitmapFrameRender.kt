package com.simple.media.muxer

import android.graphics.Bitmap

import com.chillingvan.canvasgl.CanvasGL
import com.simple.media.render.VideoRender

class FpsBitmapFrameRender : VideoRender {

    private var frameIndex = 0

    private var maxFrames = 0

    private var lastTime = 0L

    private var frameProvider: BitmapFrameProvider? = null

    private var fps = 15
    /**
     * 1000000 / fps, e.g. 15 fps gives about 66667; time deltas, in the microseconds MovieMuxer
     * passes, are compared against it directly.
     */
    private var frameInterval = 1f / fps * 1000 * 1000

    fun getFrameAt(glCanvas: CanvasGL, time: Long): Bitmap? {
        var bitmap: Bitmap? = null
        if (frameIndex < maxFrames) {
            var decode = false
            var dt = time - lastTime
            // A new frame is due only after more than frameInterval has passed since the last one.
            // While lastTime is 0 the index is not advanced, so the starting frame is decoded first.
            if (dt > frameInterval) {
                lastTime = if (lastTime > 0) {
                    frameIndex++
                    (lastTime + frameInterval).toLong()
                } else {
                    time
                }
                decode = true
            }
            // The increment may have reached maxFrames; then null is returned and nothing is
            // drawn.
            if (frameIndex < maxFrames) {
                bitmap = frameProvider?.getFrame(glCanvas, frameIndex, decode)
            }
        }
        return bitmap
    }

    fun setFrameIndex(index: Int) {
        this.frameIndex = index
    }


    override fun drawFrame(glCanvas: CanvasGL, time: Long) {
        val bitmap = getFrameAt(glCanvas, time)
        if (bitmap != null) {
            glCanvas.drawBitmap(bitmap, 0, 0)
        }
    }

    fun setMaxFrames(maxFrames: Int) {
        this.maxFrames = maxFrames
    }

    fun setFps(fps: Int) {
        // Zero or negative fps is ignored and the previous rate kept.
        if (fps > 0) {
            //设置了Fps后，默认帧根据fps均分
            this.fps = fps
            this.frameInterval = 1f / fps * 1000 * 1000
        }
    }

    fun setLastTime(time: Long) {
        this.lastTime = time
    }

    fun setFrameProvider(provider: BitmapFrameProvider?) {
        this.frameProvider = provider
    }


}
