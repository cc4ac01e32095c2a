package com.simple.media.svga

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.chillingvan.canvasgl.CanvasGL
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.simple.media.render.VideoRender
import java.io.File
import java.io.FileInputStream

/**
 * Parses an SVGA file into a bitmap-backed drawable and uploads the current frame to the GL canvas
 * on every call.
 */
class SvgaRender: SVGAParser.ParseCompletion, VideoRender {

    lateinit var context: Context
    lateinit var sourcePath: String

    private var videoEntity: SVGAVideoEntity? = null
    private var drawable: SVGADrawable? = null
    private var bitmap: Bitmap? = null
    private lateinit var canvas: Canvas

    private var currentFrame: Int = 0
    private var lastFrameTime: Long = 0
    private var frameIntervalUs: Int = 0

    private var listener: SVGAParser.ParseCompletion? = null

    override fun onError() {
        listener?.onError()
    }

    override fun onComplete(videoItem: SVGAVideoEntity) {
        videoEntity = videoItem
        val width = videoItem.videoSize.width.toInt()
        val height = videoItem.videoSize.height.toInt()
        // In microseconds, the scale of the frame times MovieMuxer passes: FPS of 25 gives 40000;
        // FPS of 0 throws ArithmeticException.
        frameIntervalUs = 1000 * 1000 / videoItem.FPS
        println("parse onComplete: $width * $height ${videoItem.p()}")
        drawable = SVGADrawable(videoItem).apply {
            SvgaHook.setCleared(this, false)
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = Canvas(bitmap!!)
        listener?.onComplete(videoItem)
    }

    override fun drawFrame(glCanvas: CanvasGL, frameTime: Long) {
        if (currentFrame < videoEntity!!.frames) {
            // Advance to the next frame only once the frame interval has elapsed since the last one
            val shouldDraw = if (frameTime - lastFrameTime > frameIntervalUs) {
                // A lastFrameTime of 0 marks the first draw, which draws frame 0 without
                // advancing. Each later frame is due one interval after the one before.
                lastFrameTime = if (lastFrameTime > 0) {
                    currentFrame++
                    lastFrameTime + frameIntervalUs
                } else {
                    frameTime
                }
                true
            } else {
                false
            }
            if (currentFrame < videoEntity!!.frames) {
                if (shouldDraw) {
                    SvgaHook.setCurrentFrame(drawable, currentFrame)
                    drawable!!.draw(canvas)
                }
                // The bitmap is uploaded every call, so the last drawn frame repeats until the
                // interval passes; once currentFrame reaches frames nothing is drawn.
                bitmap?.let { glCanvas.drawBitmap(it, 0, 0) }
            }
        }
    }

    fun startParse(listener: SVGAParser.ParseCompletion) {
        // Set before decoding so the forwarded onComplete and onError reach it.
        this.listener = listener
        SVGAParser(context).decodeFromInputStream(
            FileInputStream(File(sourcePath)),
            "",
            this,
            true
        )
    }

    /**
     * The bitmap is recycled here, so drawFrame must not be called afterwards.
     */
    fun release() {
        bitmap?.recycle()
        drawable?.clear()
        videoEntity?.clear()
    }


}
