package com.simple.media.svga

import android.os.Handler
import android.os.Message
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.simple.media.muxer.MovieMuxer
import java.util.concurrent.CountDownLatch

/**
 * Runs the whole job on one thread: parse, mux, then report the outcome through handler.
 */
class SvgaMuxer: Runnable, SVGAParser.ParseCompletion {

    lateinit var handler: Handler
    lateinit var sourcePath: String
    lateinit var outputPath: String
    lateinit var svgaRender: SvgaRender

    // Released once parsing has either failed or the muxing has finished
    private val doneLatch = CountDownLatch(1)
    private var success = false

    private var movieMuxer: MovieMuxer? = null

    override fun onError() {
        success = false
        doneLatch.countDown()
    }

    override fun onComplete(videoItem: SVGAVideoEntity) {
        try {
            movieMuxer = MovieMuxer(sourcePath, outputPath).also {
                it.setVideoRender(svgaRender)
            }.apply {
                // Muxing runs synchronously inside the parse callback, so the latch opens only
                // after it finishes; a failed run throws and leaves success false.
                run()
            }
            success = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        doneLatch.countDown()
    }

    override fun run() {
        svgaRender.startParse(this)
        try {
            // Waits until parsing has failed or the muxing has finished, however long that takes,
            // so the renderer is not released while the muxing still draws with it.
            doneLatch.await()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            svgaRender.release()
        }
        // what is 0 and obj is the Boolean outcome, sent only after the renderer has been
        // released.
        Message.obtain(handler, 0, success).sendToTarget()
    }

}
