/*
 * Drives VeltatixPlugin as Dart does, sending method calls and event-channel listen and cancel
 * messages through the Flutter engine of a MainActivity built by Robolectric. Dart records each
 * reply and every message sent back on each channel, so tests check both the answer to a call and
 * the events that follow it. Platform views are made by their factories and added to the activity
 * so they lay out and run their timers. tearDown disposes the views, releases the SDK and clears
 * the engine's licence flag.
 */
package com.veltatix.plugin

import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import application.MainActivity
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.VeltaTixSdk
import com.veltatix.base.utils.ScreenUtils
import com.veltatix.plugin.view.VeltatixTimelineEditorFactory
import com.veltatix.plugin.view.VeltatixVideoPlatformView
import com.veltatix.plugin.view.VeltatixVideoViewFactory
import com.veltatix.plugin.view.template_time_line.NsTimelineUtils
import com.veltatix.utils.TimelineUtil
import com.veltatix.utils.asset.NvAssetManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testing.Dart
import testing.Media
import testing.Reply
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VeltatixPluginTest {
    private lateinit var activity: MainActivity
    private lateinit var dart: Dart
    private val dir get() = activity.cacheDir

    @Before
    fun setUp() {
        // The activity is rebuilt before each test, so each test talks to a fresh Flutter engine
        // and its channels.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = Dart(activity.flutterEngine)
    }

    @After
    fun tearDown() {
        views.forEach { it.dispose() }
        VeltaTixSdk.releaseSdk()
        NvsStreamingContext.markLicencePresentForTest(false)
    }

    /**
     * Encodes raw method calls for sendFromDart, used where the reply must be caught in a callback
     * while the looper is advanced separately.
     */
    private val methods = StandardMethodCodec.INSTANCE
    /**
     * Every opened view is kept here so tearDown can dispose it.
     */
    private val views = mutableListOf<PlatformView>()

    /** Opens a view as Flutter does: made by its factory and shown in the activity. */
    private fun open(factory: PlatformViewFactory, id: Int, args: Any?): PlatformView {
        val view = factory.create(activity, id, args)
        views.add(view)
        // Adding the view to the content frame gives it a window and a layout pass.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(view.view)
        // a video view seeks to its start 100 ms after it opens
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        return view
    }

    /**
     * Looks up the factory registered on this engine under the view type, so the view is built as
     * Dart would get it.
     */
    private fun open(viewType: String, id: Int, args: Any?) = open(activity.flutterEngine!!.platformViewRegistry.getFactory(viewType), id, args)

    /**
     * Sends on the veltatix channel and waits up to waitMs for the reply. Short waits are used
     * where only a side effect matters.
     */
    private fun call(method: String, args: Any? = null, waitMs: Long = 5000) = dart.call("veltatix", method, args, waitMs)

    /**
     * Every message sent so far on the event channel, in order.
     */
    private fun events() = dart.sentOn("veltatix_event")

    @Test
    fun prepareSdkSendsSdkReadyWhileListenedTo() {
        // prepareSdk answers null; the engine's readiness goes out on the event channel
        assertEquals(Reply(), call("prepareSdk"))
        dart.call("veltatix_event", "listen")
        // Only a prepareSdk made while the event channel is listened to sends sdk_ready. After
        // cancel, a third call adds nothing to the list.
        assertEquals(Reply(), call("prepareSdk"))
        assertEquals(listOf(mapOf("type" to "sdk_ready")), events())
        dart.call("veltatix_event", "cancel")
        call("prepareSdk", waitMs = 100)
        assertEquals(listOf(mapOf("type" to "sdk_ready")), events())
    }

    @Test
    fun downloadPathsAreTheFilterAndStickerFolders() {
        call("prepareSdk", waitMs = 100)
        // The filter path is NvAssetManager's download path for type 2, and the sticker path is
        // the one for type 4.
        assertEquals(NvAssetManager.getInstance().getDownloadPath(2), call("getVeltaTixFilterDownloadPath")!!.value)
        assertEquals(NvAssetManager.getInstance().getDownloadPath(4), call("getVeltaTixAnimatedStickerDownloadPath")!!.value)
    }

    @Test
    fun unzipVeltaTixResourceFileUnpacksTheZipNamedByThePath() {
        call("prepareSdk", waitMs = 100)
        val id = "3C5D7E9F-FILTER"
        val zip = Media.zip(File(NvAssetManager.getInstance().getDownloadPath(2), "$id.zip"), "$id.videofx", "$id.lic")
        // A zip that exists unpacks and answers true. A path with no file answers false rather
        // than an error.
        assertEquals(true, call("unzipVeltaTixResourceFile", mapOf("assetType" to 2, "filePath" to zip.path))!!.value)
        assertEquals(false, call("unzipVeltaTixResourceFile", mapOf("assetType" to 2, "filePath" to "/none/absent.zip"))!!.value)
    }

    @Test
    fun getAVFileInfoDescribesTheFileOrIsEmpty() {
        val mp4 = Media.mp4(File(dir, "clip.mp4"), 640, 360, 3000)
        // Duration is in microseconds (3000 ms gives 3_000_000), fileType is 0 for this video, and
        // rotation is 0.
        assertEquals(mapOf<String, Any>("duration" to 3_000_000L, "fileType" to 0, "width" to 640, "height" to 360, "videoRotation" to 0),
            call("getAVFileInfo", mapOf("filePath" to mp4.path))!!.value)
        // An unreadable path and a call without filePath both answer an empty map.
        assertEquals(emptyMap<String, Any>(), call("getAVFileInfo", mapOf("filePath" to File(dir, "absent.mp4").path))!!.value)
        assertEquals(emptyMap<String, Any>(), call("getAVFileInfo", emptyMap<String, Any>())!!.value)
    }

    @Test
    fun initVeltatixResDirSetsTheTemplatesFolder() {
        // Only the value it leaves in NsTimelineUtils.baseDir is checked, so a 100 ms wait is
        // enough.
        call("initVeltatixResDir", mapOf("resDir" to "/data/res"), waitMs = 100)
        assertEquals("/data/res", NsTimelineUtils.baseDir)
    }

    @Test
    fun grabImageFromVideoFileSavesAJpegOfTheAskedHeight() {
        val mp4 = Media.mp4(File(dir, "clip.mp4"), 640, 360, 3000)
        // A 180-pixel frame from 640 by 360 video keeps the aspect ratio, so the width halves
        // along with the height, to 320.
        val path = call("grabImageFromVideoFile", mapOf("filePath" to mp4.path, "timestamp" to 1000, "videoFrameHeight" to 180.0))!!.value as String
        assertTrue(path, path.endsWith("_1001.jpg"))
        val jpeg = BitmapFactory.decodeFile(path)
        assertEquals(listOf(320, 180), listOf(jpeg.width, jpeg.height))
        // An unreadable file answers an empty string instead of a path, even without a frame
        // height.
        assertEquals("", call("grabImageFromVideoFile", mapOf("filePath" to File(dir, "absent.mp4").path, "timestamp" to 0))!!.value)
    }

    @Test
    fun downloadPostAddWatermarkStopsAtTheLicenceAndBehindItReportsProgressAndThePath() {
        // A 6 s video and a 64 by 64 end image; the final duration check counts both.
        val args = mapOf("filePath" to Media.mp4(File(dir, "clip.mp4"), 640, 360, 6000).path,
            "endImage" to Media.png(File(dir, "end.png"), 64, 64).path, "userId" to "1024")
        dart.call("veltatix_event", "listen")
        // no licence file: the watermark's package is refused and the export does not start
        assertNull(call("downloadPostAddWatermark", args, waitMs = 500))
        // No progress event is sent when the export never starts.
        assertTrue(events().none { (it as Map<*, *>)["type"] == "downloadPostAddWatermarkProgress" })

        NvsStreamingContext.markLicencePresentForTest(true)
        // the export runs on the engine's clock, so the looper's clock moves while the reply is awaited
        var path = ""
        // The reply is caught in a callback and decoded as a plain string envelope, so the path
        // can be read once the looper has run.
        activity.flutterEngine!!.dartExecutor.sendFromDart("veltatix", methods.encodeMethodCall(MethodCall("downloadPostAddWatermark", args))) {
            path = methods.decodeEnvelope(it!!) as String
        }
        // Two seconds of looper time let the export finish and its reply arrive.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(path, File(path).isFile && path.contains("/watermark/watermark_"))
        val progress = events().map { it as Map<*, *> }.filter { it["type"] == "downloadPostAddWatermarkProgress" }
        // The last progress event reports 100.0, as a double.
        assertEquals(100.0, progress.last()["progress"])
        // the copy lasts the video and its 4 s end image
        assertEquals(10_000_000L, NvsStreamingContext.getAVInfoFromFile(path, 0).duration)
    }

    @Test
    fun videoViewEditsMusicPlaysRestoresAndCompilesItsVideo() {
        call("prepareSdk", waitMs = 100)
        val seeks = mutableListOf<Long>()
        val mp4 = Media.mp4(File(dir, "clip.mp4"), 640, 360, 1000).path
        // The factory's trailing lambda records each position sent to the audio wave in seeks, and
        // an empty map serves as its store.
        val view = open(VeltatixVideoViewFactory(activity.flutterEngine!!.dartExecutor, mutableMapOf()) { seeks.add(it) }, 3,
            mapOf("filePath" to mp4)) as VeltatixVideoPlatformView
        // Both channel names end in the view id 3, so each view answers on its own pair of
        // channels.
        val channel = "com.ralderex.veltatix_live_window_video_view.methodName_3"
        val events = "com.ralderex.veltatix_live_window_video_view.eventName_3"
        val timeline = view.videoView.timeline
        dart.call(events, "listen")

        assertEquals(true, dart.call(channel, "addAudioClip", mapOf("filePath" to Media.wav(File(dir, "song.wav"), 2000).path))!!.value)
        // Trim values are in microseconds, so 500_000 cuts the music to half a second.
        assertEquals(true, dart.call(channel, "changeAudioClipTrimInPoint", mapOf("trimIn" to 0, "trimOut" to 500_000))!!.value)
        assertEquals(500_000L, timeline.getAudioTrackByIndex(0).getClipByIndex(0).trimOut)
        assertEquals(true, dart.call(channel, "removeCurrentAudioClip")!!.value)
        assertEquals(0, timeline.getAudioTrackByIndex(0).clipCount)

        // playing to the end: positions reach Dart and the audio wave, then EOF
        assertEquals(true, dart.call(channel, "playTimeline", mapOf("show" to true))!!.value)
        // 1.5 s of looper time plays the 1 s video to its end.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertEquals(1_000_000L, seeks.last())
        // The last event has position equal to duration, both 1_000_000.
        assertEquals(mapOf("duration" to 1_000_000L, "position" to 1_000_000L), dart.sentOn(events).last())
        assertTrue(dart.sentOn(channel).contains(listOf("didPlaybackEOF", null)))
        assertEquals(true, dart.call(channel, "seekToStartTime", mapOf("startTime" to 400_000))!!.value)
        // Seeking answers true and moves the live position to 400_000.
        assertEquals(400_000L, view.videoView.timelineCurrentPosition)

        // A clip trim marks the timeline as edited. restoreTimeline returns it to its opened state
        // and clears that mark.
        assertEquals(true, dart.call(channel, "changeClipTrimInPoint", mapOf("trimIn" to 200_000, "trimOut" to 800_000))!!.value)
        assertEquals(true, dart.call(channel, "isTimelineEdit")!!.value)
        assertEquals(true, dart.call(channel, "restoreTimeline")!!.value)
        assertEquals(false, dart.call(channel, "isTimelineEdit")!!.value)

        assertEquals(true, dart.call(channel, "compileTimeline")!!.value)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val finished = dart.sentOn(channel).last() as List<*>
        assertEquals("compileTimelineFinished", finished[0])
        // A single output path, with the full 1 s length because the trim was undone.
        val out = ((finished[1] as Map<*, *>)["outPaths"] as List<*>).single() as String
        assertEquals(1_000_000L, NvsStreamingContext.getAVInfoFromFile(out, 0).duration)
        // another timeline's compile is not the view's
        val other = TimelineUtil.createTimeline(activity, 0, 0, VeltaTixSdk.createTimelineData(activity, mp4))
        NvsStreamingContext.getInstance().compileTimeline(other, 0, other.duration, File(dir, "other.mp4").path, 256, 1, 0)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Only the view's own compile sends compileTimelineFinished. A compile of another timeline
        // on the same engine sends nothing on this channel.
        assertEquals(1, dart.sentOn(channel).count { (it as List<*>)[0] == "compileTimelineFinished" })
    }

    @Test
    fun timelineEditorScrollSeeksTheVideoViewOfItsFile() {
        call("prepareSdk", waitMs = 100)
        val mp4 = Media.mp4(File(dir, "clip.mp4"), 640, 360, 4000).path
        val video = open(VeltatixVideoViewFactory.viewType, 1, mapOf("filePath" to mp4)) as VeltatixVideoPlatformView
        // The editor opens on the same file as the video view, and its scrolling seeks that view.
        val editor = open(VeltatixTimelineEditorFactory.viewType, 2, mapOf("filePath" to mp4)).view as HorizontalScrollView
        val width = ScreenUtils.getScreenWidth(activity)
        // the middle of the strip marks the time: half the file's width is half its length
        editor.scrollTo(width / 2, 0)
        // For this 4 s file, half the strip is 2_000_000.
        assertEquals(2_000_000L, video.videoView.timelineCurrentPosition)
    }

    @Test
    fun disposeResDirAndAWatermarkWithoutItsFilesAreAnswered() {
        // Even with no prepareSdk first, initVeltatixResDir and disposeSdk both answer an empty
        // Reply.
        assertEquals(Reply(), call("initVeltatixResDir", mapOf("resDir" to "/data/res")))
        assertEquals(Reply(), call("disposeSdk"))
        val noFile = call("downloadPostAddWatermark", mapOf("filePath" to "", "endImage" to "", "userId" to "1024"))!!
        // Empty paths give an error reply whose code is VeltatixPlugin.
        assertEquals("VeltatixPlugin", noFile.error!!.code)
    }

    @Test
    fun videoViewKeepsItsMusicWhenAnotherSongCannotBeRead() {
        call("prepareSdk", waitMs = 100)
        val view = open(VeltatixVideoViewFactory(activity.flutterEngine!!.dartExecutor, mutableMapOf()) {}, 3,
            mapOf("filePath" to Media.mp4(File(dir, "clip.mp4"), 640, 360, 1000).path)) as VeltatixVideoPlatformView
        val channel = "com.ralderex.veltatix_live_window_video_view.methodName_3"
        val song = Media.wav(File(dir, "song.wav"), 2000).path
        assertEquals(true, dart.call(channel, "addAudioClip", mapOf("filePath" to song))!!.value)
        // An unreadable song still answers true, but the track keeps the earlier song as its first
        // clip.
        assertEquals(true, dart.call(channel, "addAudioClip", mapOf("filePath" to File(dir, "absent.wav").path))!!.value)
        assertEquals(song, view.videoView.timeline.getAudioTrackByIndex(0).getClipByIndex(0).filePath)
    }
}
