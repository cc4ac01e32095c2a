/*
 * Writes encoded video samples to an MP4 file through MediaMuxer and restamps each sample with
 * evenly spaced times derived from the frame rate. start adds the single video track and starts
 * the muxer only on its first call, and release stops and frees it.
 */
package com.simple.media.muxer

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer

import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

class MovieFrameMuxer(path: String, private val fps: Float) : FrameMuxer {

    companion object {
        private val TAG = MovieFrameMuxer::class.java.simpleName
    }

    /**
     * At 30 fps this is 1000000 / 30, or 33333 microseconds.
     */
    private val frameDurationUs = (TimeUnit.SECONDS.toMicros(1) / fps).toLong()
    private val muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    private var started = false
    private var trackIndex = 0
    private var frameCount = 0
    private var lastPresentationTimeUs = 0L
    override fun writeSample(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // The incoming timestamp is replaced: the nth sample, counting from 0, gets n *
        // frameDurationUs, so the third sample at 30 fps lands at 66666.
        bufferInfo.presentationTimeUs = frameDurationUs * frameCount++
        lastPresentationTimeUs = bufferInfo.presentationTimeUs
        muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
    }

    override fun start(videoFormat: MediaFormat, extractor: MediaExtractor?) {
        if (!started) {
            started = true
            // Add the video track to the muxer.
            trackIndex = muxer.addTrack(videoFormat)
            muxer.start()
        }
    }

    override val isStarted: Boolean
        get() = started

    override fun release() {
        try {
            // stop can throw, for example when the muxer was never started; that is swallowed so
            // release still runs.
            muxer.stop()
        } catch (e: Exception) {
        }
        muxer.release()
    }
}
