/*
 * Writes encoded video samples into an output container; callers start it with the track format
 * before writing any sample.
 */
package com.simple.media.muxer

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat

import java.nio.ByteBuffer

interface FrameMuxer {

    fun start(videoFormat: MediaFormat, extractor: MediaExtractor?)

    fun release()

    fun writeSample(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    val isStarted: Boolean
}
