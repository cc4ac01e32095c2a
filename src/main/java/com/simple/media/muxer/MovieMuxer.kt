/*
 * Re-encodes the first video track of a file through a GL pipeline. The extractor feeds a decoder
 * that renders into a SurfaceTexture whose texture comes from TextureRender. An optional
 * VideoRender then draws through CanvasGL while the encoder's input surface is current, and the
 * encoder's output goes to a MovieFrameMuxer. run calls prepare, decodeAndRender and
 * releaseResources in that order. prepare must come first because it creates every codec, surface
 * and the muxer the loop dereferences.
 */
package com.simple.media.muxer

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.opengl.GLES20
import android.util.Log
import android.view.Surface

import com.chillingvan.canvasgl.CanvasGL
import com.chillingvan.canvasgl.glcanvas.GLES20Canvas
import com.simple.media.MovieInfo
import com.simple.media.render.InputSurface
import com.simple.media.render.TextureRender
import com.simple.media.render.VideoRender

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MovieMuxer(private val path: String, private val outputPath: String) :
    Runnable {

    /**
     * Created at the end of prepare; drainEncoder starts it when the encoder first reports its
     * output format.
     */
    private var frameMuxer: FrameMuxer? = null
    /**
     * Encoder format built in prepare from the source track's values; both codec lookups use it.
     */
    private var videoFormat: MediaFormat? = null
    private var encoder: MediaCodec? = null
    private var decoder: MediaCodec? = null

    private var encoderSurface: Surface? = null
    private var inputSurface: InputSurface? = null
    private var canvas: CanvasGL? = null

    private var textureRender: TextureRender? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var decoderSurface: Surface? = null

    private var videoRender: VideoRender? = null

    private val info = MovieInfo()

    private val extractor = MediaExtractor()
    /**
     * Stays -1 when the source has no video track, and prepare then throws.
     */
    private var trackIndex = -1
    /**
     * Shared by decoder and encoder calls: the loop fills it per sample, drainEncoder overwrites
     * it with encoder output, and the final loop reads its end-of-stream flag.
     */
    private var bufferInfo = MediaCodec.BufferInfo()

    /**
     * Counted down by the first frame-available callback; decodeAndRender waits on it for at most
     * 300 ms.
     */
    private val frameLatch = CountDownLatch(1)

    // Render notifications are received but not acted on.
    private val surfaceRenderCallback =
        MediaCodec.OnFrameRenderedListener { _, _, _ ->
        }

    /**
     * Handles at most one encoder output result per call, waiting up to 10 ms (10000 µs). A format
     * change starts the muxer, and a data buffer is written and released. Any other status only
     * refreshes the buffer array or is logged.
     */
    fun drainEncoder(
        encoder: MediaCodec,
        bufferInfo: MediaCodec.BufferInfo,
        frameMuxer: FrameMuxer,
        endOfStream: Boolean
    ) {
        // After this call the encoder's input surface accepts no more frames.
        if (endOfStream) encoder.signalEndOfInputStream()
        var encoderOutputBuffers = encoder.outputBuffers
        val encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000L)
        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no output available yet
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            encoderOutputBuffers = encoder.outputBuffers
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            val newFormat = encoder.outputFormat
            // The encoder's actual output format, with its codec-specific data, is what the muxer
            // track needs; MovieFrameMuxer ignores repeated starts.
            frameMuxer.start(newFormat, null)
        } else if (encoderStatus < 0) {
            // let's ignore it
            Log.wtf(
                "FrameBuilder",
                "unexpected result from encoder.dequeueOutputBuffer: $encoderStatus"
            )
        } else {
            // encoderStatus >= 0
            val encodedData = encoderOutputBuffers?.get(encoderStatus)
            if (encodedData == null) throw RuntimeException("encoderOutputBuffer  $encoderStatus was null")
            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                // The codec config data was pulled out and fed to the muxer when we got
                // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                bufferInfo.size = 0
            }
            // Empty buffers are not written, including config buffers zeroed above and a bare
            // end-of-stream buffer.
            if (bufferInfo.size != 0) {
                if (!frameMuxer.isStarted) {
                    // Data arriving before INFO_OUTPUT_FORMAT_CHANGED would have no track to go
                    // to.
                    throw RuntimeException("muxer hasn't started")
                }
                frameMuxer.writeSample(encodedData, bufferInfo)
            }
            // Released even when nothing was written, so the encoder can reuse the buffer.
            encoder.releaseOutputBuffer(encoderStatus, false)
        }
    }

    /**
     * Finds the first video track, builds the encoder format from its values and creates both
     * codecs. It then sets up the GL surface chain and finally the output muxer. Order matters
     * here: the encoder must be configured before createInputSurface, and the texture must exist
     * before the SurfaceTexture that the decoder renders into.
     */
    fun prepare() {
        this.info.path = path
        extractor.setDataSource(path)
        var i = 0
        val trackCount = extractor.trackCount
        while (i < trackCount) {
            val format = extractor.getTrackFormat(i)
            // A track without a MIME type makes this throw.
            val type = format.getString(MediaFormat.KEY_MIME)!!
            if (type.startsWith("video/")) {
                this.trackIndex = i
                // Missing keys fall back to 320x240, AVC, 30 fps, 3000 bit/s and a 10-second
                // key-frame interval.
                val width = if (format.containsKey(MediaFormat.KEY_WIDTH))
                    format.getInteger(MediaFormat.KEY_WIDTH) else 320
                val height = if (format.containsKey(MediaFormat.KEY_HEIGHT))
                    format.getInteger(MediaFormat.KEY_HEIGHT) else 240
                val videoMime = if (format.containsKey(MediaFormat.KEY_MIME))
                    format.getString(MediaFormat.KEY_MIME) else MediaFormat.MIMETYPE_VIDEO_AVC
                val frameRate = if (format.containsKey(MediaFormat.KEY_FRAME_RATE))
                    format.getInteger(MediaFormat.KEY_FRAME_RATE) else 30
                val bitRate = if (format.containsKey(MediaFormat.KEY_BIT_RATE))
                    format.getInteger(MediaFormat.KEY_BIT_RATE) else 3000
                val interval = if (format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL))
                    format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL) else 10
                info.width = width
                info.height = height
                info.videoMime = videoMime
                info.frameRate = frameRate.toFloat()
                info.bitRate = bitRate
                info.framesPerImage = 1
                info.frameInterval = interval


                val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
                videoFormat =
                    MediaFormat.createVideoFormat(videoMime, width, height).apply {
                        // COLOR_FormatSurface makes the encoder take its input from a Surface,
                        // which createInputSurface below relies on.
                        setInteger(
                            MediaFormat.KEY_COLOR_FORMAT,
                            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                        )

                        setInteger(MediaFormat.KEY_BIT_RATE, info.bitRate)
                        setFloat(MediaFormat.KEY_FRAME_RATE, info.frameRate)
                        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, info.frameInterval)
                    }
                // The lookups use the built format, so an encoder and a decoder must both support
                // the source's MIME type, size, bit rate and frame rate.
                encoder = MediaCodec.createByCodecName(
                    mediaCodecList.findEncoderForFormat(
                        videoFormat
                    )
                )
                decoder = MediaCodec.createByCodecName(
                    mediaCodecList.findDecoderForFormat(
                        videoFormat
                    )
                )
                // Only the first video track is used.
                break
            }
            i++
        }

        // Reached when no video track was found.
        if (encoder == null || decoder == null) {
            throw Exception("encoder or decoder is null")
        }

        decoder?.setOnFrameRenderedListener(surfaceRenderCallback, null)
        encoder?.setOnFrameRenderedListener(surfaceRenderCallback, null)
        // Must come before createInputSurface, which is only valid between configure and start.
        encoder?.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

        encoderSurface = encoder?.createInputSurface()
        inputSurface = InputSurface(encoderSurface!!)
        // Made current before CanvasGL and TextureRender are created, so their GL setup runs with
        // this surface current.
        inputSurface?.makeCurrent()
        canvas = CanvasGL(GLES20Canvas()).apply {
            // The canvas takes the encoder's dimensions.
            setSize(info.width, info.height)
        }

        textureRender = TextureRender(info).apply {
            initialize()
            setMovieInfo(info)
        }
        val texId = textureRender?.getTextureId() ?: 0
        surfaceTexture = SurfaceTexture(texId)
        // Release the start-up wait once the decoder delivers its first frame.
        surfaceTexture?.setOnFrameAvailableListener {
            if (frameLatch.count > 0) {
                frameLatch.countDown()
            }
        }
        // Frames the decoder renders to this Surface arrive in surfaceTexture and fire the
        // listener above.
        decoderSurface = Surface(surfaceTexture)

        // The decoder reads the source track, so it gets the extractor's format with its codec
        // config data, not the encoder's.
        decoder?.configure(extractor.getTrackFormat(trackIndex), decoderSurface, null, 0)

        bufferInfo = MediaCodec.BufferInfo()

        // The source frame rate fixes the output timestamp step at 1000000 / frameRate.
        frameMuxer = MovieFrameMuxer(outputPath, info.frameRate)
    }

    /**
     * Releases surfaces before the codecs and leaves the muxer for last, so its stop finalises the
     * file. Each nullable field is checked, so this can run after a prepare that failed partway.
     */
    fun releaseResources() {
        decoderSurface?.release()
        surfaceTexture?.release()
        inputSurface?.release()
        encoderSurface?.release()
        decoder?.release()
        encoder?.release()
        extractor.release()
        frameMuxer?.release()
    }

    fun setVideoRender(videoRender: VideoRender?) {
        this.videoRender = videoRender
    }

    /**
     * Moves one sample at a time through decoder, overlay and encoder. Each sample is queued, and
     * a decoded frame is rendered to the SurfaceTexture if one is ready. The VideoRender then
     * draws at the sample's time, the frame is swapped into the encoder with that timestamp, and
     * the encoder is drained once.
     */
    fun decodeAndRender() {
        extractor.selectTrack(trackIndex)
        decoder!!.start()
        encoder!!.start()
        // Returns after 300 ms even if no frame has arrived, and the loop proceeds anyway.
        frameLatch.await(300, TimeUnit.MILLISECONDS)
        var finished = false
        var inputBuffers = decoder!!.inputBuffers
        while (!finished) {
            val inputIndex = decoder!!.dequeueInputBuffer(10000L)
            if (inputIndex >= 0) {
                val buffer = inputBuffers[inputIndex]
                val sampleSize = extractor.readSampleData(buffer, 0)
                // A negative size means the extractor has no samples left, so the loop ends here.
                if (sampleSize < 0) {
                    break
                }
                bufferInfo.presentationTimeUs = extractor.sampleTime
                bufferInfo.flags = extractor.sampleFlags
                bufferInfo.size = sampleSize
                if (sampleSize >= 0) {
                    textureRender?.prepareFrame()
                    val sampleTime = extractor.sampleTime
                    decoder!!.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, 0)
                    val outputIndex = decoder!!.dequeueOutputBuffer(bufferInfo, 10000L)
                    if (outputIndex >= 0) {
                        // true renders the decoded frame to decoderSurface, and so into
                        // surfaceTexture.
                        decoder!!.releaseOutputBuffer(outputIndex, true)
                    }
                    // The overlay gets the source timestamp in microseconds, which
                    // FpsBitmapFrameRender compares against its frame interval.
                    videoRender?.drawFrame(canvas!!, sampleTime)
                    Thread.sleep(10)
                    // Latches the newest decoded frame into the texture.
                    surfaceTexture?.updateTexImage()
                    // Gives the frame the source sample's timestamp; MovieFrameMuxer later
                    // replaces it with an evenly spaced one.
                    inputSurface?.setPresentationTime(sampleTime)
                    inputSurface?.swapBuffers()
                    Thread.sleep(10)
                    GLES20.glFinish()
                    // One drain per sample; output the encoder holds back is picked up on later
                    // iterations or by the final loop.
                    drainEncoder(
                        encoder!!,
                        bufferInfo,
                        frameMuxer!!,
                        false
                    )
                } else {
                    decoder!!.queueInputBuffer(
                        inputIndex,
                        0,
                        0,
                        0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                    finished = true
                    continue
                }
            } else {
                // No input buffer is free: hand on a decoded frame so the decoder frees one, then
                // try this sample again.
                val outputIndex = decoder!!.dequeueOutputBuffer(bufferInfo, 10000L)
                if (outputIndex >= 0) {
                    decoder!!.releaseOutputBuffer(outputIndex, true)
                }
                continue
            }
            // advance returns false past the last sample, which ends the loop.
            finished = !extractor.advance()
        }
        // End of the source: the encoder gets end of stream and is drained of the frames it still
        // holds, until its end-of-stream buffer comes out.
        drainEncoder(encoder!!, bufferInfo, frameMuxer!!, true)
        // drainEncoder overwrites bufferInfo for each data buffer, so the loop exits once the
        // end-of-stream buffer has been dequeued.
        while (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) {
            drainEncoder(encoder!!, bufferInfo, frameMuxer!!, false)
        }
    }

    /**
     * 1. Prepare all the resources (e.g. MediaMuxer, MediaCodec, SurfaceTexture, InputSurface...), Better you can check prepare() for more details.
     * 2. Use decodeAndRender()
     * 3. Release all the prepared resources.
     */
    override fun run() {
        // releaseResources runs even if prepare throws; exceptions are printed and rethrown, so the
        // caller can tell a failed run from a finished one.
        try {
            prepare()
            decodeAndRender()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            releaseResources()
        }
    }
}
