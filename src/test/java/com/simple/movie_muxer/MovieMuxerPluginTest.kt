/*
 * Tests the movie_muxer channel's mergeVideoWithAnim, where animType 1 means an SVGA animation and
 * 2 a VAP one, and its error replies for bad parameters, types and files. It also drives the media
 * classes directly: SvgaRender's frame pacing against a counting canvas, SvgaFilter setup on a
 * broken file, and SvgaMuxer reporting failure through a Handler. VideoUtils is checked against
 * encoders registered in ShadowMediaCodecList. All inputs are written by GiftMedia into the app's
 * gift directory.
 */
package com.simple.movie_muxer

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.util.Size
import application.MainActivity
import com.chillingvan.canvasgl.CanvasGL
import com.chillingvan.canvasgl.glcanvas.GLES20Canvas
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.simple.media.SvgaFilter
import com.simple.media.VideoUtils
import com.simple.media.svga.SvgaMuxer
import com.simple.media.svga.SvgaRender
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import testing.Dart
import testing.GiftMedia
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MovieMuxerPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = Dart(activity.flutterEngine!!)
    private val dir = File(activity.filesDir, "gift")
    /**
     * Written once per test instance and shared by each merge call in the test.
     */
    private val video = GiftMedia.write(dir, "video.mp4", GiftMedia.mp4())

    private fun merge(videoPath: String, animPath: String, animType: Int) = dart.call(
        "movie_muxer", "mergeVideoWithAnim", mapOf("videoPath" to videoPath, "animPath" to animPath, "animType" to animType)
    )!!

    @Test
    fun laysAnSvgaOrVapAnimationOverTheVideo() {
        val anims = mapOf(1 to GiftMedia.write(dir, "gift.svga", GiftMedia.svga()), 2 to GiftMedia.write(dir, "gift.mp4", GiftMedia.vap()))
        for ((type, anim) in anims) {
            val path = merge(video, anim, type).value as String
            // The output lands in cacheDir/gift_moment, named GiftMoment_ followed by eight
            // digits, an underscore, six digits and .mp4.
            assertTrue(path, path.matches(Regex("${activity.cacheDir}/gift_moment/GiftMoment_\\d{8}_\\d{6}\\.mp4")))
            // The output is expected to hold the same bytes as the source video.
            assertArrayEquals(File(video).readBytes(), File(path).readBytes())
        }
    }

    @Test
    fun answersErrorsForBadParamsTypesAndFiles() {
        val svga = GiftMedia.write(dir, "gift.svga", GiftMedia.svga())
        // Each merge runs as the list is built, and its reply is paired with the expected error
        // code and message, kept as written.
        val cases = listOf(
            merge(video, svga, 3) to ("ParamsError" to "Unspported Anim Type"),
            merge("", svga, 1) to ("Fail" to "ParamsError"),
            merge(video, GiftMedia.write(dir, "broken.svga", "not an svga".toByteArray()), 1) to ("Fail" to "onFailed"),
            merge(video, File(dir, "missing.mp4").path, 2) to ("Fail" to "onFailed"),
            merge(GiftMedia.write(dir, "broken.mp4", ByteArray(16)), svga, 1) to ("Fail" to "onFailed"),
        )
        for ((reply, expected) in cases) {
            // A reply without an error gives null to null, which fails against every expected
            // pair.
            assertEquals(expected, reply.error?.code to reply.error?.message)
        }
    }

    @Test
    fun svgaFramesFollowTheAnimationRateAndFailuresAreReported() {
        // 10 frames at 20 fps over a 30 fps video: half a second, about 15 video frames.
        var drawn = 0
        // Every drawBitmap call only bumps the counter, so drawn counts the frames where the
        // animation drew.
        val canvas = object : CanvasGL(GLES20Canvas()) {
            override fun drawBitmap(bitmap: android.graphics.Bitmap, left: Int, top: Int) { drawn++ }
        }
        val render = SvgaRender().apply {
            context = activity
            sourcePath = GiftMedia.write(dir, "gift.svga", GiftMedia.svga())
            startParse(object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {}
                override fun onError() {}
            })
        }
        // Timestamps k*1000000/30 run from 0 to 966666; k from 0 to 14 stay below 500000, so 15 of
        // the 30 fall in the animation's half, and the check allows 15 to 18.
        for (k in 0 until 30) render.drawFrame(canvas, k * 1_000_000L / 30)
        assertTrue("$drawn", drawn in 15..18)

        val broken = SvgaFilter(activity, GiftMedia.write(dir, "broken.svga", "not an svga".toByteArray()))
        // Setup on bytes that are not SVGA throws IOException.
        assertThrows(IOException::class.java) { broken.setup() }

        // No codec runs here, so the mux fails and is reported so.
        var outcome: Any? = null
        SvgaMuxer().apply {
            // The callback stores the message's obj as the outcome and returns true to mark the
            // message as handled.
            handler = Handler(Looper.getMainLooper()) { outcome = it.obj; true }
            sourcePath = video
            outputPath = File(dir, "out.mp4").path
            svgaRender = SvgaRender().apply { context = activity; sourcePath = render.sourcePath }
        }.run()
        // The handler posts to the main looper, which has to run before outcome is set.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, outcome)
    }

    /**
     * Width is height*16/9 in integer math: 480 gives 853x480 and 1080 gives 1920x1080.
     */
    private fun format(height: Int) = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, height * 16 / 9, height)

    /**
     * Registers an encoder whose format gives its maximum width and height, with one profile-level
     * pair and surface input as the only color format.
     */
    private fun addEncoder(mime: String, maxWidth: Int, maxHeight: Int, profileLevel: CodecProfileLevel) = ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName("encoder.$mime").setIsEncoder(true).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                .setMediaFormat(MediaFormat().apply {
                    setString(MediaFormat.KEY_MIME, mime)
                    setInteger(MediaFormat.KEY_WIDTH, maxWidth)
                    setInteger(MediaFormat.KEY_HEIGHT, maxHeight)
                })
                .setProfileLevels(arrayOf(profileLevel))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatSurface))
                .build()
        ).build()
    )

    private fun level(profile: Int, level: Int) = CodecProfileLevel().also { it.profile = profile; it.level = level }

    private fun MediaFormat.size() = getInteger(MediaFormat.KEY_WIDTH) to getInteger(MediaFormat.KEY_HEIGHT)

    @Test
    fun videoUtilsPicksTheClosestHeightAndKeepsWidthAsWidth() {
        // Against a 1280x720 target, 480 is 240 away and 1080 is 360 away, so the 480 format wins.
        assertEquals(480, VideoUtils.findClosestFormat(listOf(format(480), format(1080)), Size(1280, 720)).getInteger(MediaFormat.KEY_HEIGHT))

        // A landscape encoder takes a 1920x1080 source as it is; one at most 720 wide gets it scaled to that width.
        addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080, level(CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel52))
        addEncoder(MediaFormat.MIMETYPE_VIDEO_HEVC, 720, 1280, level(CodecProfileLevel.HEVCProfileMain, CodecProfileLevel.HEVCMainTierLevel51))
        assertEquals(1920 to 1080, VideoUtils.findSuitableFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 30f, 1920, 1080, 2_000_000)!!.size())
        // The HEVC encoder is at most 720 wide, so width becomes 720 and height 1080*720/1920 =
        // 405.
        assertEquals(720 to 405, VideoUtils.findSuitableFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 30f, 1920, 1080, 2_000_000)!!.size())
    }
}
