/*
 * Exercises the flutter_video_info method channel and its flutter_video_info_stream event channel
 * on a Robolectric MainActivity. compressVideo takes an input path and answers the output path or
 * null, while progress values are sent on the stream once it is listened to. Runs write into
 * video_compress/compress under the app's external files directory, so tests check that file to
 * see whether a run finished, failed or was stopped. getVideoCodec answers the video track's MIME
 * type, or an empty string when there is none.
 */
package com.ralderex.flutter_video_info

import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import application.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Dart
import testing.Media
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlutterVideoInfoPluginTest {
    private val channel = "flutter_video_info"
    private val stream = "flutter_video_info_stream"
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = Dart(activity.flutterEngine!!)
    /**
     * Every run is expected to write to the same output name, compress, inside this directory.
     */
    private val outDir = File(activity.getExternalFilesDir(null), "video_compress")

    /**
     * Media.hostedMp4 is given a cache file, a byte size and the MIME types of the tracks to put
     * in it.
     */
    private fun mp4(name: String, size: Int, vararg mimes: String) = Media.hostedMp4(File(activity.cacheDir, name), size, *mimes)

    @Test
    fun compressesAnAvcFileOverTheLimitWithProgress() {
        // At 11 MiB with an AVC track the file is large enough to be compressed, unlike the 1 MiB
        // AVC file in the next test.
        val input = mp4("big.mp4", 11 * 1024 * 1024, MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC)
        // Listening first is needed, or no progress values would be sent on the stream.
        dart.call(stream, "listen")
        val path = dart.call(channel, "compressVideo", input.path)!!.value as String
        assertEquals(File(outDir, "compress").path, path)
        // The output is expected to hold the same bytes as the input.
        assertTrue(File(path).readBytes().contentEquals(input.readBytes()))
        val progress = dart.sentOn(stream).map { it as Double }
        assertTrue(progress.size > 2)
        // Progress must be more than two Doubles, never decreasing, and end at exactly 1.0.
        assertEquals(progress.sorted(), progress)
        assertEquals(1.0, progress.last(), 0.0)
    }

    @Test
    fun compressAnswersNullForAMissingFileASmallAvcFileAndAFailedRun() {
        assertNull(dart.call(channel, "compressVideo", File(activity.cacheDir, "none.mp4").path)!!.value)
        val small = mp4("small.mp4", 1024 * 1024, MediaFormat.MIMETYPE_VIDEO_AVC)
        // A 1 MiB AVC file answers null and leaves no compress file behind.
        assertNull(dart.call(channel, "compressVideo", small.path)!!.value)
        assertFalse(File(outDir, "compress").exists())
        // A directory in the output's place makes the run fail.
        File(outDir, "compress/keep").mkdirs()
        // The 1024-byte file has no tracks; with a directory standing where the output goes, the
        // call answers null and the directory is left in place.
        assertNull(dart.call(channel, "compressVideo", mp4("other.mp4", 1024).path)!!.value)
        assertTrue(File(outDir, "compress").isDirectory)
    }

    @Test
    fun aNewRunOrCancelCompressingStopsTheRunningCompression() {
        val input = mp4("hevc.mp4", 3 * 1024 * 1024, MediaFormat.MIMETYPE_VIDEO_HEVC)
        var cancel: Any? = null
        // Holding the compressor's lock keeps each run at its first report until the calls below are in.
        synchronized(VideoCompressor) {
            // The posted block runs on the main looper while the outer compressVideo call is still
            // waiting for its reply.
            Handler(Looper.getMainLooper()).post {
                dart.call(channel, "compressVideo", input.path, waitMs = 0) // stops the first run
                cancel = dart.call(channel, "cancelCompressing")!!.value // stops the second
            }
            // The first run is stopped by the second, so its reply is null.
            assertNull(dart.call(channel, "compressVideo", input.path)!!.value)
        }
        assertEquals("Cancel Success", cancel)
        // For 500 ms no output file may appear, showing that neither stopped run finished.
        assertFalse(dart.await(500) { File(outDir, "compress").exists() })
    }

    @Test
    fun getVideoCodecNamesTheVideoTrackOrNothing() {
        val hevc = mp4("codec.mp4", 2048, MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_VIDEO_HEVC)
        assertEquals(MediaFormat.MIMETYPE_VIDEO_HEVC, dart.call(channel, "getVideoCodec", hevc.path)!!.value)
        // No open file descriptor of the process may still point at the input once getVideoCodec
        // has answered.
        assertFalse(File("/proc/self/fd").listFiles()!!.any { it.canonicalPath == hevc.canonicalPath })
        val audio = mp4("audio.mp4", 2048, MediaFormat.MIMETYPE_AUDIO_AAC)
        // A file with only an audio track answers an empty string, not null.
        assertEquals("", dart.call(channel, "getVideoCodec", audio.path)!!.value)
    }
}
