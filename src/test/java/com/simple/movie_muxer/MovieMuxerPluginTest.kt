package com.simple.movie_muxer

import application.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Dart
import testing.GiftMedia
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MovieMuxerPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = Dart(activity.flutterEngine!!)
    private val dir = File(activity.filesDir, "gift")
    private val video = GiftMedia.write(dir, "video.mp4", GiftMedia.mp4())

    private fun merge(videoPath: String, animPath: String, animType: Int) = dart.call(
        "movie_muxer", "mergeVideoWithAnim", mapOf("videoPath" to videoPath, "animPath" to animPath, "animType" to animType)
    )!!

    @Test
    fun laysAnSvgaOrVapAnimationOverTheVideo() {
        val anims = mapOf(1 to GiftMedia.write(dir, "gift.svga", GiftMedia.svga()), 2 to GiftMedia.write(dir, "gift.mp4", GiftMedia.vap()))
        for ((type, anim) in anims) {
            val path = merge(video, anim, type).value as String
            assertTrue(path, path.matches(Regex("${activity.cacheDir}/gift_moment/GiftMoment_\\d{8}_\\d{6}\\.mp4")))
            assertArrayEquals(File(video).readBytes(), File(path).readBytes())
        }
    }

    @Test
    fun answersErrorsForBadParamsTypesAndFiles() {
        val svga = GiftMedia.write(dir, "gift.svga", GiftMedia.svga())
        val cases = listOf(
            merge(video, svga, 3) to ("ParamsError" to "Unspported Anim Type"),
            merge("", svga, 1) to ("Fail" to "ParamsError"),
            merge(video, GiftMedia.write(dir, "broken.svga", "not an svga".toByteArray()), 1) to ("Fail" to "onFailed"),
            merge(video, File(dir, "missing.mp4").path, 2) to ("Fail" to "onFailed"),
            merge(GiftMedia.write(dir, "broken.mp4", ByteArray(16)), svga, 1) to ("Fail" to "onFailed"),
        )
        for ((reply, expected) in cases) {
            assertEquals(expected, reply.error?.code to reply.error?.message)
        }
    }
}
