/*
 * Tests VideoUtils' metadata, trim, rotate, audio, crop and thumbnail operations on small MP4s
 * that the test builds with Media3's Mp4Muxer. Results are checked by reading the output's MP4
 * boxes directly: mvhd for the duration, hdlr for the track kinds and tkhd for the rotation. Each
 * suspending call goes through run, which turns the Robolectric main looper until the job ends.
 * Invalid arguments are expected to surface as exceptions rethrown from the job.
 */
package com.example.easy_video_editor.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.muxer.BufferInfo
import androidx.media3.muxer.Mp4Muxer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.time.Duration
import kotlin.math.atan2
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class VideoUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun metadataGivesDurationSizeAndRotation() {
        val path = mp4("clip", 2000)
        // The shadow retriever answers only what is registered for this path, so the duration,
        // size and rotation come from these entries, not from the file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90")
        val metadata = run { VideoUtils.getVideoMetadata(context, path) }
        assertEquals(2000L, metadata["duration"])
        assertEquals(320, metadata["width"])
        assertEquals(240, metadata["height"])
        assertEquals(90, metadata["rotation"])
        // fileSize is the file's length in bytes on disk.
        assertEquals(File(path).length(), metadata["fileSize"])
    }

    @Test
    fun trimKeepsTheRequestedRange() {
        // Keeps 0 to 1000 ms of the 2000 ms clip.
        val out = run { VideoUtils.trimVideo(context, mp4("clip", 2000), 0, 1000) }!!
        assertTrue(out.startsWith(context.cacheDir.path))
        val (durationMs, tracks) = mp4Info(out)
        // The duration may miss by up to 50 ms, and both tracks must survive the cut.
        assertEquals(1000.0, durationMs.toDouble(), 50.0)
        assertEquals(listOf("soun", "vide"), tracks)
    }

    @Test
    fun rotateByQuarterTurnsMarksTheTrack() {
        // A quarter turn succeeds without a codec, so it is expected to set the track matrix
        // rather than re-encode.
        val out = run { VideoUtils.rotateVideo(context, mp4("clip", 1000), 90f) }!!
        // Compared as a set, so every tkhd in the output must read 90.
        assertEquals(setOf(90), rotations(out).toSet())
    }

    @Test
    fun extractAudioKeepsOnlyTheSoundAndRemoveAudioOnlyThePicture() {
        val path = mp4("clip", 1000)
        val audio = run { VideoUtils.extractAudio(context, path) }!!
        assertTrue(audio.endsWith(".m4a"))
        assertEquals(listOf("soun"), mp4Info(audio).second)
        val muted = run { VideoUtils.removeAudioFromVideo(context, path) }!!
        assertEquals(listOf("vide"), mp4Info(muted).second)
        // The muted copy keeps the clip's 1000 ms.
        assertEquals(1000.0, mp4Info(muted).first.toDouble(), 50.0)
    }

    @Test
    fun aMissingInputGivesNullAndLeavesNoOutput() {
        val missing = File(context.cacheDir, "missing.mp4").path
        // Snapshot of the cache folder: failing edits must leave no partial file behind.
        val before = context.cacheDir.list()!!.toSet()
        assertNull(run { VideoUtils.trimVideo(context, missing, 0, 1000) })
        assertNull(run { VideoUtils.mergeVideos(context, listOf(missing)) })
        assertEquals(before, context.cacheDir.list()!!.toSet())
    }

    // Robolectric gives no codec and no GL: edits that re-encode fail on this host, into null. Merging re-encodes
    // so that clips of any format can join.
    @Test
    fun editsThatReEncodeFailCleanlyHereAndBadArgumentsAreRefused() {
        val path = mp4("clip", 1000)
        assertNull(run { VideoUtils.mergeVideos(context, listOf(path, mp4("other", 1500))) })
        assertNull(run { VideoUtils.compressVideo(context, path, 120) })
        assertNull(run { VideoUtils.rotateVideo(context, path, 45f) })
        assertNull(run { VideoUtils.adjustVideoSpeed(context, path, 2f) })
        // Bad arguments throw instead of returning null: a speed of 0, an end before the start,
        // and an empty clip list.
        assertRefused<IllegalArgumentException> { VideoUtils.adjustVideoSpeed(context, path, 0f) }
        assertRefused<IllegalArgumentException> { VideoUtils.trimVideo(context, path, 1000, 500) }
        assertRefused<IllegalArgumentException> { VideoUtils.mergeVideos(context, listOf()) }
    }

    @Test
    fun cropScalesTheAxisThatKeepsItsLengthAndRefusesARatioWithoutColon() {
        val wide = mp4("wide", 1000)
        ShadowMediaMetadataRetriever.addMetadata(wide, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920")
        ShadowMediaMetadataRetriever.addMetadata(wide, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080")
        // Crop needs a re-encode, so it returns null here, but the scale it chose is logged before
        // that.
        assertNull(run { VideoUtils.cropVideo(context, wide, "1:1") })
        // 1920x1080 to 1:1: x stays 1.0 and y gets 1920 / 1080 = 1.7777778.
        assertTrue(cropLog().endsWith("scale 1.0 x 1.7777778"))
        // Cleared so that the next single() finds exactly one crop line.
        ShadowLog.clear()
        val narrow = mp4("narrow", 1000)
        ShadowMediaMetadataRetriever.addMetadata(narrow, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1080")
        ShadowMediaMetadataRetriever.addMetadata(narrow, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1920")
        assertNull(run { VideoUtils.cropVideo(context, narrow, "4:5") })
        // 1080x1920 to 4:5: x gets (4 / 5) / (1080 / 1920) = 0.8 / 0.5625 = 1.4222223, and y stays
        // 1.0.
        assertTrue(cropLog().endsWith("scale 1.4222223 x 1.0"))
        // A ratio without a colon has no second part to read.
        assertRefused<IndexOutOfBoundsException> { VideoUtils.cropVideo(context, wide, "16") }
    }

    @Test
    fun thumbnailIsTheFrameAtTheTimeAsJpeg() {
        val path = mp4("clip", 2000)
        // The shadow retriever serves this bitmap at 1,000,000 µs, which the request for 1000 ms
        // must hit.
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888))
        val jpeg = run { VideoUtils.generateThumbnail(context, path, 1000, null, null, 80) }
        // Every JPEG starts with the bytes FF D8.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2))
    }

    /**
     * The one log line under the tag VideoUtils that starts with crop; single() fails if there are
     * none or several.
     */
    private fun cropLog() = ShadowLog.getLogsForTag("VideoUtils").single { it.msg.startsWith("crop") }.msg

    private inline fun <reified T : Throwable> assertRefused(noinline block: suspend () -> Any?) {
        // The exception comes out of run's await; any other type, or no exception at all, fails
        // the assertion.
        assertNotNull(runCatching { run(block) }.exceptionOrNull() as? T)
    }

    // Runs a suspending job as a caller would, turning the main looper (and the clock) until it ends.
    private fun <T> run(block: suspend () -> T): T {
        // Unconfined starts the block on this thread and runs it up to its first suspension; later
        // parts resume on whichever thread resumes them.
        val job = CoroutineScope(Dispatchers.Unconfined).async { block() }
        val deadline = System.currentTimeMillis() + 30_000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            // Advances the shadow clock by 10 ms and runs what the main looper has due, then
            // sleeps so background threads get real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        // Returns the result or rethrows the job's exception; a job still unfinished after the 30
        // s deadline blocks here.
        return runBlocking { job.await() }
    }

    // An MP4 with a 320x240 H.264 track at 30 fps (every frame a key frame) and an AAC mono 44.1 kHz track:
    // real SPS/PPS and audio config, so extractors read it; the sample bytes are never decoded.
    private fun mp4(name: String, durationMs: Long): String {
        val file = File(context.cacheDir, "$name-input.mp4")
        val muxer = Mp4Muxer.Builder(FileOutputStream(file)).build()
        val sps = bytes(0, 0, 0, 1, 0x67, 0x42, 0xc0, 0x1e, 0xda, 0x05, 0x07, 0xe4)
        val pps = bytes(0, 0, 0, 1, 0x68, 0xce, 0x3c, 0x80)
        val video = muxer.addTrack(Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(320).setHeight(240)
            .setInitializationData(listOf(sps, pps)).build())
        val audio = muxer.addTrack(Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setSampleRate(44100)
            .setChannelCount(1).setInitializationData(listOf(bytes(0x12, 0x08))).build())
        // One video sample every 33,333 µs, 30 per second: a 2000 ms clip gets 61 of them, from 0
        // to 1,999,980 µs.
        for (timeUs in 0 until durationMs * 1000 step 33_333) {
            val frame = bytes(0, 0, 0, 1, 0x65, 0x88, 0x84, 0x21, 0xa0)
            muxer.writeSampleData(video, ByteBuffer.wrap(frame), BufferInfo(timeUs, frame.size, C.BUFFER_FLAG_KEY_FRAME))
        }
        // Each AAC frame covers 1024 samples: 1,024,000,000 / 44,100 = 23,219 µs after integer
        // division.
        for (timeUs in 0 until durationMs * 1000 step 1024 * 1_000_000L / 44100) {
            val frame = bytes(0x21, 0x10, 0x04, 0x60, 0x8c, 0x1c)
            muxer.writeSampleData(audio, ByteBuffer.wrap(frame), BufferInfo(timeUs, frame.size, C.BUFFER_FLAG_KEY_FRAME))
        }
        // Closing the muxer finishes the file's boxes.
        muxer.close()
        return file.path
    }

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    // The movie's duration in ms from its mvhd box, and its tracks' handler types, sorted.
    private fun mp4Info(path: String): Pair<Long, List<String>> {
        val bytes = File(path).readBytes()
        val text = String(bytes, Charsets.ISO_8859_1)
        // ISO-8859-1 maps each byte to one char, so text indexes are byte offsets; the +4 skips
        // the box type to reach the version byte.
        val mvhd = text.indexOf("mvhd") + 4
        val buffer = ByteBuffer.wrap(bytes)
        val version1 = bytes[mvhd].toInt() == 1
        // Version 1 has 8-byte creation and modification times, which moves the timescale from
        // offset 12 to 20 and widens the duration to 8 bytes at offset 24.
        val timescale = buffer.getInt(mvhd + if (version1) 20 else 12)
        val duration = if (version1) buffer.getLong(mvhd + 24) else buffer.getInt(mvhd + 16).toLong()
        // After hdlr come 4 bytes of version and flags and 4 pre-defined bytes, then the handler
        // type; DOT_MATCHES_ALL lets those 8 bytes take any value.
        val tracks = Regex("hdlr.{8}(vide|soun)", RegexOption.DOT_MATCHES_ALL).findAll(text).map { it.groupValues[1] }
        // Converts the duration from timescale units to ms: 90,000 units at a timescale of 90,000
        // give 1000.
        return duration * 1000 / timescale to tracks.sorted().toList()
    }

    // Each track's rotation in degrees, from the first two entries of its tkhd matrix.
    private fun rotations(path: String): List<Int> {
        val bytes = File(path).readBytes()
        val buffer = ByteBuffer.wrap(bytes)
        return Regex("tkhd").findAll(String(bytes, Charsets.ISO_8859_1)).map {
            // After the version and flags, the matrix starts 40 bytes in for version 0 and 52 for
            // version 1, whose times and duration take 8 bytes each.
            val matrix = it.range.first + 4 + if (bytes[it.range.first + 4].toInt() == 1) 52 else 40
            // The first two matrix entries are cos and sin at the same scale, so atan2 gives the
            // angle: 0 and 65536 give 90 degrees, and adding 360 before the modulo turns -90 into
            // 270.
            val degrees = Math.toDegrees(atan2(buffer.getInt(matrix + 4).toDouble(), buffer.getInt(matrix).toDouble()))
            (degrees.roundToInt() + 360) % 360
        }.toList()
    }
}
