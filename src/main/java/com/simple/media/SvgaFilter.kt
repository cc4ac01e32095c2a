package com.simple.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.daasuu.mp4compose.filter.GlOverlayFilter
import com.daasuu.mp4compose.gl.GlFramebufferObject
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.simple.media.svga.SvgaHook
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SvgaFilter(private val context: Context, private val svgaPath: String) : GlOverlayFilter(),
    SVGAParser.ParseCompletion {

    private var videoEntity: SVGAVideoEntity? = null
    private var drawable: SVGADrawable? = null

    private var bitmap: Bitmap? = null
    private var bitmapCanvas: Canvas? = null
    private var parsed = false
    /**
     * setup() waits on this latch until onComplete or onError counts it down, for at most one
     * minute.
     */
    private val parseLatch = CountDownLatch(1)
    // -1 until the first frame is drawn, so frame 0 is drawn too.
    private var currentFrame: Int = -1
    private var timeUs = 0L
    /**
     * This default of 15 per second, about 66.7 per frame, applies until onComplete replaces it.
     */
    private var frameDurationUs: Float = 1000.0F / 15.0f
    private val srcRect: Rect = Rect()
    private val dstRect: Rect = Rect()

    override fun onComplete(videoItem: SVGAVideoEntity) {
        videoEntity = videoItem
        val width = videoItem.videoSize.width.toInt()
        val height = videoItem.videoSize.height.toInt()
        srcRect.left = 0
        srcRect.top = 0
        srcRect.right = width
        srcRect.bottom = height
        updateDstRect()
        // This is the reciprocal of videoItem.FPS times 1,000,000, so a value of 25 gives 40000.
        // drawCanvas() divides timeUs by it, so setTimeUs values must use this scale.
        frameDurationUs = 1.0f / videoItem.FPS * 1000 * 1000
        "parse onComplete: $width * $height ${frameDurationUs} ${videoItem.FPS} ${videoItem.p()}"
        drawable = SVGADrawable(videoItem)
        SvgaHook.setCleared(drawable, false)
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapCanvas = Canvas(bitmap!!)
        // parsed is set before countDown so the waiting thread sees it once released.
        parsed = true
        parseLatch.countDown()
    }

    override fun onError() {
        parsed = false
        parseLatch.countDown()
    }

    override fun draw(texId: Int, fbo: GlFramebufferObject?) {
        super.draw(texId, fbo)
    }

    override fun release() {
        super.release()
        bitmap?.recycle()
        drawable?.clear()
        videoEntity?.clear()
    }

    override fun setFrameSize(width: Int, height: Int) {
        super.setFrameSize(width, height)
        updateDstRect()
    }

    override fun setup() {
        super.setup()
        val parser = SVGAParser(context)
        val fis = FileInputStream(File(svgaPath))
        parser.decodeFromInputStream(fis, "", this, true)
        try {
            // await also returns after one minute if neither callback has fired. The stream is
            // closed in every case.
            parseLatch.await(1, TimeUnit.MINUTES)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fis.close()
            } catch (e: IOException) {
            }
        }
        // Without a parsed movie there is nothing to draw: the composer reports the failure.
        if (!parsed) {
            throw IOException("SVGA not parsed: $svgaPath")
        }
    }

    override fun drawCanvas(canvas: Canvas?) {
        // setup() has failed unless the parse succeeded, so videoEntity and drawable are set here.
        if (currentFrame < videoEntity!!.frames) {
            // The frame index comes from elapsed time: 200 / 66.7 gives frame 2. It only moves
            // forward, so an earlier time keeps the current frame.
            val prevFrame = (timeUs / frameDurationUs).toInt()
            var frameChanged = false
            if (prevFrame > currentFrame) {
                currentFrame = prevFrame
                frameChanged = true
            }
            if (currentFrame < videoEntity!!.frames) {
                // The drawable is drawn only when the frame index has advanced. Once currentFrame
                // reaches frames, nothing is drawn.
                if (frameChanged) {
                    SvgaHook.setCurrentFrame(drawable, currentFrame)
                    bitmap?.eraseColor(Color.TRANSPARENT)
                    drawable!!.draw(bitmapCanvas!!)
                }
                // The last drawn frame is kept in bitmap and laid over every video frame, centred.
                bitmap?.let {
                    canvas?.drawBitmap(it, srcRect, dstRect, null)
                }
            }
        }
    }

    fun setTimeUs(timeUs: Long) {
        this.timeUs = timeUs
    }

    /**
     * This centres the source size inside inputResolution without scaling; a dimension larger than
     * inputResolution is clamped to it. With inputResolution at 1280x720 and a 500x500 source, dst
     * is (390,110,890,610).
     */
    fun updateDstRect() {
        val width = inputResolution.width
        val height = inputResolution.height
        // It returns early until both inputResolution and the parsed source size are known.
        if (width <= 0 || height <= 0) {
            return
        }
        if (srcRect.right <= 0 || srcRect.bottom <= 0) {
            return
        }
        srcRect.width().let {
            if (width > it) {
                dstRect.left = (width - it) / 2
                dstRect.right = dstRect.left + it
            } else {
                dstRect.left = 0
                dstRect.right = width
            }
        }
        srcRect.height().let {
            if (height > it) {
                dstRect.top = (height - it) / 2
                dstRect.bottom = dstRect.top + it
            } else {
                dstRect.top = 0
                dstRect.bottom = height
            }
        }
    }
}
