/*
 * Exercises the editor's platform views: the images pager, the audio waveform, the template
 * timeline live view and the clip crop strip. Each view is made by its factory on a FlutterEngine
 * built directly on the application context, then shown in a plain Activity. The main looper is
 * idled so layout and posted work run, and for the live window a fake surface is made so playback
 * can start. Dart talks to each view on channels whose names end in the view id and records what
 * the views send back. Touch helpers feed raw MotionEvents for taps and drags. tearDown disposes
 * the views and releases the SDK and asset cache, which are shared between tests.
 */
package com.veltatix.plugin.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.VeltaTixSdk
import com.veltatix.base.utils.ScreenUtils
import com.veltatix.datainfo.TransitionInfo
import com.veltatix.edit.view.DrawRect
import com.veltatix.plugin.core.NsEngine
import com.veltatix.plugin.view.template_time_line.NsTimeLineLiveCropFactory
import com.veltatix.plugin.view.template_time_line.NsTimeLineLiveFactory
import com.veltatix.plugin.view.template_time_line.NsTimelineUtils
import com.veltatix.utils.asset.NvAssetManager
import com.veltatix.view.WaveImageSliderView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.platform.PlatformView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import testing.Dart
import testing.Media
import java.io.File
import java.util.concurrent.TimeUnit

/** The editor's views, created through their factories as VeltatixPlugin registers them, driven as Dart drives them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp")
class VeltatixViewsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dir get() = context.cacheDir
    /**
     * This engine's dartExecutor is the messenger the factories send on and Dart reads from. No
     * Flutter activity is involved.
     */
    private val engine = FlutterEngine(context)
    private val dart = Dart(engine)
    private val messenger = engine.dartExecutor
    /**
     * Views are shown in a plain Activity, not a Flutter one.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val views = mutableListOf<PlatformView>()

    @Before
    fun setUp() {
        // What VeltatixPlugin does on attach, and Dart's prepareSdk before it opens a view.
        NsEngine.init(context)
        VeltaTixSdk.prepareSdk(context, null)
        NvAssetManager.init(context)
    }

    @After
    fun tearDown() {
        views.forEach { it.dispose() }
        VeltaTixSdk.releaseSdk()
        VeltaTixSdk.assetCache.clear()
    }

    private fun open(view: PlatformView): PlatformView {
        views.add(view)
        activity.setContentView(view.view)
        // Two short idles: work posted while the first runs may post more work, which the second
        // then runs.
        idle(20)
        idle(20)
        return view
    }

    /** The host makes the live window's surface (as often as a device may: twice). */
    private fun makeSurface(view: PlatformView) {
        // The live window's first child is a SurfaceView, and Robolectric's fake holder lets the
        // test call surfaceCreated on each registered callback.
        val holder = shadowOf((view.view as ViewGroup).getChildAt(0) as SurfaceView).fakeSurfaceHolder
        repeat(2) { holder.callbacks.forEach { it.surfaceCreated(holder) } }
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now, and metaState is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun tap(view: View, x: Float, y: Float) {
        touch(view, MotionEvent.ACTION_DOWN, x, y)
        // A down and an up at the same point with no move between them.
        touch(view, MotionEvent.ACTION_UP, x, y)
    }

    /**
     * Only the method name of each message a view sent, without its arguments.
     */
    private fun methods(channel: String) = dart.sentOn(channel).map { (it as List<*>)[0] }

    /**
     * View id 7 fixes the two channel names below. The trailing lambda records audio-wave seeks,
     * and store collects the view under each page path.
     */
    private fun imagesView(vararg paths: String, seeks: MutableList<Long> = mutableListOf(), store: MutableMap<String, Any> = mutableMapOf()) =
        open(VeltatixImagesFactory(messenger, store) { seeks.add(it) }
            .create(context, 7, mapOf("filePaths" to paths.toList(), "bottomPadding" to 122.0))) as VeltatixImagesPlatformView

    private val images = "com.ralderex.veltatix_live_window_images_view.methodName_7"
    private val imageEvents = "com.ralderex.veltatix_live_window_images_view.eventName_7"

    @Test
    fun imagesViewOpensItsPagesAndEditsFiltersStickersAndPages() {
        val a = Media.png(File(dir, "a.png"), 720, 1280).path
        val b = Media.png(File(dir, "b.png"), 720, 1280).path
        val store = mutableMapOf<String, Any>()
        val view = imagesView(a, b, store = store)
        // Opening sends the first page's index and then layoutSubviewsFinish, in that order.
        assertEquals(listOf(listOf("onPageChanged", mapOf("page" to 0)), listOf("layoutSubviewsFinish", null)), dart.sentOn(images))
        // The store maps a page's path to the whole images view, not to the page.
        assertSame(view, store[b])

        NvsStreamingContext.markLicencePresentForTest(true)
        try {
            // warm is a filter zip (type 2) and star is a sticker zip (type 4), each with its
            // licence. With the licence flag set, both install on demand by package id.
            Media.zip(File(NvAssetManager.getInstance().getDownloadPath(2), "warm.zip"), "warm.videofx", "warm.lic")
            Media.zip(File(NvAssetManager.getInstance().getDownloadPath(4), "star.zip"), "star.animatedsticker", "star.lic")
            // Selecting a filter echoes its intensity. After the adjustment, getCurrentVideoFx
            // reports 0.75 along with the package id.
            assertEquals(mapOf("intensity" to 0.5), dart.call(images, "selectVideoFxPackageId", mapOf("videoFxPackageId" to "warm", "intensity" to 0.5))!!.value)
            assertEquals(true, dart.call(images, "adjustCurrentVideoFxIntensity", mapOf("intensity" to 0.75))!!.value)
            assertEquals(mapOf("intensity" to 0.75, "videoFxPackageId" to "warm"), dart.call(images, "getCurrentVideoFx")!!.value)
            assertEquals(true, dart.call(images, "removeAllVideoFx")!!.value)
            assertEquals(emptyMap<String, Any>(), dart.call(images, "getCurrentVideoFx")!!.value)
            // With the filter removed the page counts as unedited, and adding a sticker marks it
            // edited.
            assertEquals(false, dart.call(images, "isTimelineEdit")!!.value)
            assertEquals(true, dart.call(images, "addAnimatedStickerPackageId", mapOf("packageId" to "star"))!!.value)
            assertEquals(true, dart.call(images, "isTimelineEdit")!!.value)
        } finally {
            // Clearing the flag in finally keeps a failed assertion from leaking the licence into
            // later tests.
            NvsStreamingContext.markLicencePresentForTest(false)
        }
        // A Dart int timestamp; the frame is a JPEG of the page.
        val frame = dart.call(images, "grabImageFromTimeline", mapOf("timestamp" to 0))!!.value as String
        assertTrue(File(frame).length() > 0)
        assertEquals(false, dart.call(images, "isPlayback")!!.value)
        assertEquals(true, dart.call(images, "changePageVisibility", mapOf("visible" to false))!!.value)
        // Hiding the page makes the selected image view INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view.selectedImageView!!.visibility)

        // The page takes another image; then the page set changes.
        val c = Media.png(File(dir, "c.png"), 400, 400).path
        assertEquals(true, dart.call(images, "changeClipFilePath", mapOf("filePath" to c))!!.value)
        // The selected page's only clip now reads the new file.
        assertEquals(c, view.selectedImageView!!.timeline.getVideoTrackByIndex(0).getClipByIndex(0).filePath)
        // Resetting to b and c rebuilds the pager with two pages and selects the page for b.
        assertEquals(true, dart.call(images, "resetHasChangedImagesClips", mapOf("filePaths" to listOf(b, c)))!!.value)
        assertEquals(2, (view.view as ViewGroup).childCount)
        assertEquals(b, view.selectedImageView!!.filePath)
        // Unknown methods answer notImplemented.
        assertTrue(dart.call(images, "noSuchMethod")!!.notImplemented)
    }

    @Test
    fun imagesViewAddsSelectsAndDeletesCaptions() {
        val view = imagesView(Media.png(File(dir, "a.png"), 720, 1280).path)
        dart.call(imageEvents, "listen")
        val page = view.selectedImageView!!
        // The caption's selection rectangle is the live window's second child.
        val drawRect = page.videoView.getChildAt(1) as DrawRect
        assertEquals(true, dart.call(images, "addCaption", mapOf("captionText" to "Hello"))!!.value)
        // The caption is laid out on the looper before its alignment is read.
        idle(20)
        assertEquals(mapOf("textAlignment" to 1), dart.call(images, "getCaptionTextAlignment")!!.value)
        assertEquals(true, dart.call(images, "setCaptionTextAlignment", mapOf("textAlignment" to 2))!!.value)
        assertEquals(mapOf("textAlignment" to 2), dart.call(images, "getCaptionTextAlignment")!!.value)
        assertEquals(true, dart.call(images, "modifyCaptionFontFamily", mapOf("family" to "Fugaz"))!!.value)
        // An unknown family answers false, yet the name is still stored as the current family.
        assertEquals(false, dart.call(images, "modifyCaptionFontFamily", mapOf("family" to "Nope"))!!.value)
        assertEquals("Nope", dart.call(images, "getCurrentCaptionFontFamily")!!.value)
        assertEquals(true, dart.call(images, "modifyCaptionTextColor", mapOf("r" to 255.0, "g" to 0.0, "b" to 0.0))!!.value)
        // Colour channels arrive as 0 to 255 and are stored as 0 to 1, so 255.0 becomes 1f.
        assertEquals(1f, page.videoView.curCaption.textColor.r)
        assertEquals(View.VISIBLE, drawRect.visibility)

        // A tap inside the rect asks Dart to edit the text; a drag moves the caption and the rect.
        val centre = drawRect.rect.run { floatArrayOf(centerX(), centerY()) }
        tap(page, centre[0], centre[1])
        // The tap sends tapCaption with the current text, followed by touchesEnded.
        assertEquals(listOf("tapCaption", mapOf("captionText" to "Hello")), dart.sentOn(images).dropLast(1).last())
        assertEquals(listOf("touchesEnded", null), dart.sentOn(images).last())
        touch(page, MotionEvent.ACTION_DOWN, centre[0], centre[1])
        touch(page, MotionEvent.ACTION_MOVE, centre[0] + 100, centre[1])
        touch(page, MotionEvent.ACTION_UP, centre[0] + 100, centre[1])
        // A 100 px drag to the right moves the rectangle's centre 100 px, within half a pixel.
        assertEquals(centre[0] + 100, drawRect.rect.centerX(), 0.5f)
        val density = context.resources.displayMetrics.density
        // The event channel gets the caption's point in density-independent units, which is pixels
        // divided by density. For example, at density 2 a centre of 600 px is sent as 300.0.
        assertEquals(mapOf("pointX" to ((centre[0] + 100) / density).toDouble(), "pointY" to (centre[1] / density).toDouble()), dart.sentOn(imageEvents).last())
        assertEquals(true, dart.call(images, "modifyCaptionText", mapOf("captionText" to "Hello there"))!!.value)
        assertEquals("Hello there", page.captionText)

        // A tap beside it clears the selection; a tap on it selects it again.
        tap(page, 5f, 5f)
        // A tap outside the rect clears the current caption and hides the rectangle.
        assertEquals(View.GONE, drawRect.visibility)
        assertEquals(null, page.videoView.curCaption)
        tap(page, centre[0] + 100, centre[1])
        assertEquals("Hello there", page.videoView.curCaption.text)
        assertEquals(View.VISIBLE, drawRect.visibility)
        assertEquals(true, dart.call(images, "clearItemsSelectBox")!!.value)
        assertEquals(View.GONE, drawRect.visibility)
        // Showing the box answers true; its visibility is not checked afterwards.
        assertEquals(true, dart.call(images, "showItemsSelectBox")!!.value)

        assertEquals(true, dart.call(images, "isTimelineEdit")!!.value)
        // Deleting removes the page's only caption, so the timeline has no caption and counts as
        // unedited again.
        assertEquals(true, dart.call(images, "deleteSelectCaptionOrSticker")!!.value)
        assertEquals(null, page.timeline.firstCaption)
        assertEquals(View.GONE, drawRect.visibility)
        assertEquals(false, dart.call(images, "isTimelineEdit")!!.value)
        assertEquals(true, dart.call(images, "dissmissEditInput", mapOf("isAddCaption" to true))!!.value)
    }

    @Test
    fun imagesViewPlaysItsMusicAndExportsPagesAndMusic() {
        val seeks = mutableListOf<Long>()
        imagesView(Media.png(File(dir, "a.png"), 720, 1280).path, Media.png(File(dir, "b.png"), 720, 1280).path, seeks = seeks)
        dart.call(imageEvents, "listen")
        val music = Media.wav(File(dir, "song.wav"), 1000).path
        assertEquals(true, dart.call(images, "addAudioClip", mapOf("filePath" to music))!!.value)
        // With looping off, playback ends at the 0.8 s trim set next rather than repeating.
        assertEquals(true, dart.call(images, "setAudioClipLoop", mapOf("loop" to false))!!.value)
        assertEquals(true, dart.call(images, "changeAudioClipTrimInPoint", mapOf("trimIn" to 0, "trimOut" to 800000))!!.value)
        assertEquals(true, dart.call(images, "setAudioTrackVolumeGain", mapOf("leftVolumeGain" to 0.5, "rightVolumeGain" to 0.5))!!.value)

        assertEquals(true, dart.call(images, "playTimeline")!!.value)
        idle(1000)
        assertEquals(listOf("didPlaybackEOF", null), dart.sentOn(images).last())
        // Both duration and final position follow the music's 800_000 trim.
        assertEquals(mapOf("duration" to 800000L, "position" to 800000L), dart.sentOn(imageEvents).last())
        // The audio wave view follows the music.
        assertEquals(800000L, seeks.last())
        assertEquals(true, dart.call(images, "playTimelineStartTime", mapOf("startTime" to 0))!!.value)
        idle(100)
        assertEquals(true, dart.call(images, "stopTimeline")!!.value)
        // stopTimeline sends didPlaybackStopped.
        assertEquals(listOf("didPlaybackStopped", null), dart.sentOn(images).last())

        // Pages first (to 50), then the music; pausing holds the export and resuming ends it.
        assertEquals(true, dart.call(images, "compileImagesTimeline")!!.value)
        // dart.await repeats the block until it is true or 20 s pass. Each round idles 40 ms and
        // looks for progress above 50, which means the pages are done and the music has begun.
        assertTrue(dart.await(20000) { idle(40); dart.sentOn(imageEvents).any { ((it as Map<*, *>)["progress"] as Double?)?.let { p -> p > 50 } == true } })
        assertEquals(true, dart.call(images, "pauseTimelineCompiling")!!.value)
        idle(1000)
        // While the export is paused, a full second of looper time brings no finish.
        assertFalse(methods(images).contains("compileTimelineFinished"))
        assertEquals(true, dart.call(images, "resumeTimelineCompiling")!!.value)
        idle(1000)
        val finished = dart.sentOn(images).last() as List<*>
        assertEquals("compileTimelineFinished", finished[0])
        val outPaths = (finished[1] as Map<*, *>)["outPaths"] as List<*>
        // One output per page (two here), plus a separate audioPath for the music.
        assertEquals(2, outPaths.size)
        outPaths.forEach { assertTrue(File(it as String).length() > 0) }
        assertTrue(File((finished[1] as Map<*, *>)["audioPath"] as String).isFile)
        // The last event reports progress 100.0.
        assertEquals(mapOf("progress" to 100.0), dart.sentOn(imageEvents).last())
    }

    private val wave = "com.ralderex.veltatix_audio_waveform_view.methodName_5"

    @Test
    fun audioWaveViewReportsTheTrimRangeOfADrag() {
        val song = Media.wav(File(dir, "song.wav"), 8000).path
        val store = mutableMapOf<String, Any>()
        val factory = VeltatixAudioWaveViewFactory(messenger, store)
        // The whole 8 s song is selected, with no box offset.
        val view = open(factory.create(context, 5, mutableMapOf("filePath" to song, "trimIn" to 0, "trimOut" to 8_000_000,
            "isVideo" to false, "isLoop" to false, "spanOriginX" to 0.0, "selectBoxWidth" to 0.0)))
        // This factory stores its view under a fixed key rather than under the file path.
        assertSame(view, store["VeltatixAudioWave"])
        val layout = view.view as ViewGroup
        val slider = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<WaveImageSliderView>().single()
        // The wave box is the layout's second child, and its width sets the time scale.
        val width = layout.getChildAt(1).width
        // Margins of 51 dp and 18 dp lie on each side of the wave, so the wave's length is the
        // width minus twice their sum.
        val waveMargin = (ScreenUtils.dp2px(context, 51f) + ScreenUtils.dp2px(context, 18f)).toFloat()
        // The right handle dragged 100 px left: the range ends 100 px of wave earlier.
        val x = slider.width - 2f
        touch(slider, MotionEvent.ACTION_DOWN, x, 10f)
        touch(slider, MotionEvent.ACTION_MOVE, x - 100, 10f)
        touch(slider, MotionEvent.ACTION_UP, x - 100, 10f)
        // For example, if the width minus margins is 800 px, each pixel is 10_000 microseconds. A
        // 100 px drag then leaves 700 px, so trimOut becomes 7_000_000 while trimIn stays 0.
        val timePerPixel = (8_000_000 / (width - 2 * waveMargin)).toLong()
        val dragged = (dart.sentOn(wave).last() as List<*>)
        assertEquals("audioWaveformViewDragEnded", dragged[0])
        // spanOriginX is the left margin and selectBoxWidth is the shortened box, both in pixels
        // as doubles.
        assertEquals(mapOf("trimIn" to 0L, "trimOut" to ((width - 2 * waveMargin - 100) * timePerPixel).toLong(),
            "spanOriginX" to waveMargin.toDouble(), "selectBoxWidth" to (width - 2 * waveMargin - 100).toDouble()), dragged[1])

        // Using the full song resets trimOut to its whole 8_000_000 and reports the new range.
        assertEquals(true, dart.call(wave, "setUseFullSong", mapOf("full" to true))!!.value)
        assertEquals(8_000_000L, ((dart.sentOn(wave).last() as List<*>)[1] as Map<*, *>)["trimOut"])
        assertEquals(true, dart.call(wave, "setAudioClipLoop", mapOf("loop" to true))!!.value)
        assertEquals(true, dart.call(wave, "updatePlaybackProgressTimestamp", mapOf("timestamp" to 1000))!!.value)
        assertTrue(dart.call(wave, "noSuchMethod")!!.notImplemented)
    }

    /**
     * The effect and transition ids that resDir lays out; the template tests compare against their
     * list order.
     */
    private val fx = listOf("32A91305-EE68-43A0-B45F-2207F93E849D", "7CD92FBA-C5AF-4A6D-BE8B-1751B76FEF89",
        "A33D5E33-E7B9-4EA7-A3B0-9FAA63DD7B9A", "D1FF4E28-31D4-4DD3-A099-13EB9CC8EDBE",
        "F4E46BD9-D706-4255-866E-0178745ECAAC", "FAC6D3F9-BEAE-482C-9855-E157786A95F0")
    private val transitions = listOf("2EA08FB1-8D30-46EC-B966-3E905572FDCF", "5F9838F3-4059-4EDC-85C4-D65E584A0924",
        "6B0B054D-0438-4B6B-8137-697ACBEF0944", "8F5FC662-289F-4814-93F4-0E9E72697251",
        "A4946E79-C658-4F11-92CB-82B5AEE3E6A6", "B5463B50-3EAB-488B-B091-268D671E1C56",
        "D7099F0D-FA3F-41EE-9E7B-8048D6F4BC06", "E201E4EA-E665-4F2A-ABED-0035BA209D6A",
        "FD25B815-1D73-42A3-A4E7-E306DE8B77F1", "FFB58D0A-CA04-41AC-91C2-E07F7FF8857D")

    /** The resource folder Dart names with initVeltatixResDir: default image, music, effect and transition packages. */
    private fun resDir() {
        // Lays out res/time_line: a default image, two songs, and one folder per effect and
        // transition id holding a package and a licence named by that id.
        val timeLine = File(dir, "res/time_line")
        File(timeLine, "aiVideoMusic").mkdirs()
        File(timeLine, "stuckPointMusic").mkdirs()
        Media.png(File(timeLine, "DefaultImage.png"), 720, 1280)
        // WAV content is written under .mp3 names.
        Media.wav(File(timeLine, "aiVideoMusic/swap_face.mp3"), 12000)
        Media.wav(File(timeLine, "stuckPointMusic/Tu_Hai_cut.mp3"), 20000)
        for ((folder, ids) in listOf("videoFx" to fx, "videoTransition" to transitions)) for (id in ids) {
            File(timeLine, "$folder/$id").mkdirs()
            // The package extension is the folder name in lower case, videofx or videotransition.
            File(timeLine, "$folder/$id/$id.${folder.lowercase()}").writeText(id)
            File(timeLine, "$folder/$id/$id.lic").writeText(id)
        }
        // Sets the same field that Dart's initVeltatixResDir sets.
        NsTimelineUtils.baseDir = File(dir, "res").path
    }

    private val template = "com.ralderex.veltatix_template_timeLine_edit_live_view.methodName_3"

    @Test
    fun templateViewBuildsPlaysGrabsAndCompilesATemplate() {
        resDir()
        val photo = Media.png(File(dir, "me.png"), 720, 1280).path
        // The surface is made twice; EOF must still be sent only once.
        makeSurface(open(NsTimeLineLiveFactory(messenger).create(context, 3, null)))
        dart.call("com.ralderex.veltatix_template_timeLine_edit_live_view.eventName_3", "listen")
        val built = dart.call(template, "createTemplateTimeline", mapOf("groupType" to 1, "templateType" to 1, "templateName" to "", "filePath" to photo))!!.value as Map<*, *>
        // Three clips of 2.5 s, 2.5 s and 5 s make the 10 s total, each read from its start.
        assertEquals(10_000_000L, built["duration"])
        assertEquals(listOf(2_500_000L, 2_500_000L, 5_000_000L), (built["clips"] as List<*>).map { (it as Map<*, *>)["duration"] })
        assertEquals(listOf(0L, 0L, 0L), (built["clips"] as List<*>).map { (it as Map<*, *>)["inPoint"] })

        // Playing 9.5 s to 9.8 s answers null and reaches the end within 0.3 s of looper time.
        assertEquals(null, dart.call(template, "playTimelineStartTimeAndEndTime", mapOf("startTime" to 9_500_000, "endTime" to 9_800_000))!!.value)
        idle(500)
        // Once, though the surface was made twice.
        assertEquals(listOf("didPlaybackEOF"), methods(template))
        // The position is the range end, 9_800_000, while the duration stays the template's full
        // 10 s.
        assertEquals(mapOf("position" to 9_800_000L, "duration" to 10_000_000L),
            dart.sentOn("com.ralderex.veltatix_template_timeLine_edit_live_view.eventName_3").last())
        assertEquals(null, dart.call(template, "seekTimeline", mapOf("startTime" to 1_000_000))!!.value)
        assertEquals(null, dart.call(template, "playTimeline")!!.value)
        idle(100)
        assertEquals(null, dart.call(template, "stopTimeline")!!.value)
        assertEquals(listOf("didPlaybackStopped", null), dart.sentOn(template).last())
        assertEquals(null, dart.call(template, "playTimelineStartTime", mapOf("startTime" to 9_900_000))!!.value)
        idle(200)
        // From 9.9 s only 0.1 s is left, so 200 ms is enough to reach EOF.
        assertEquals(listOf("didPlaybackEOF", null), dart.sentOn(template).last())

        val frame = dart.call(template, "grabImageFromTimeline", mapOf("timestamp" to 0))!!.value as String
        assertTrue(File(frame).length() > 0)
        val other = Media.png(File(dir, "other.png"), 720, 1280).path
        // Clip 1 is replaced by another image, read from its start.
        assertEquals(null, dart.call(template, "changeClipIndexWithTrimIn", mapOf("clipIndex" to 1, "filePath" to other, "trimIn" to 0))!!.value)
        assertEquals(null, dart.call(template, "setClipIndexWithVolumeGain", mapOf("clipIndex" to 1, "leftVolumeGain" to 0.5, "rightVolumeGain" to 0.5))!!.value)

        assertEquals(null, dart.call(template, "compileTimeline")!!.value)
        // Pause and resume answer true, while the other template calls answer null.
        assertEquals(true, dart.call(template, "pauseTimelineCompiling")!!.value)
        idle(1000)
        assertFalse(methods(template).contains("compileTimelineFinished"))
        assertEquals(true, dart.call(template, "resumeTimelineCompiling")!!.value)
        idle(1000)
        val finished = dart.sentOn(template).last() as List<*>
        assertEquals("compileTimelineFinished", finished[0])
        // A template compile reports a single outPath rather than a list.
        assertTrue(File((finished[1] as Map<*, *>)["outPath"] as String).length() > 0)
        assertTrue(dart.call(template, "noSuchMethod")!!.notImplemented)
    }

    @Test
    fun templatesGiveTheirClipsTransitionsAndMusic() {
        resDir()
        run {
            val video = Media.mp4(File(dir, "v.mp4"), 640, 360, 3000).path
            // groupType -1 builds one clip of the whole file. Its position of 3_000_000 is the
            // file's 3 s length, and it has no transitions or music.
            val single = NsTimelineUtils.createTemplateTimeline(-1, 0, "", video)
            assertEquals(listOf(3_000_000L), single.clipInfoList.map { it.position })
            assertTrue(single.transitions.isEmpty() && single.musics.isEmpty())

            val swapFace = NsTimelineUtils.createTemplateTimeline(1, 1, "", "")
            // With no photo path, all three clips use DefaultImage.png.
            assertEquals(List(3) { File(dir, "res/time_line/DefaultImage.png").path }, swapFace.clipInfoList.map { it.path })
            assertEquals(listOf(0L, 2_500_000L, 5_000_000L), swapFace.clipInfoList.map { it.startTime })
            // The two transitions use the fifth and the first transition ids, in that order, and
            // the first clip carries the first effect id.
            assertEquals(listOf(transitions[4], transitions[0]), swapFace.transitions.map { it.name })
            assertEquals(File(dir, "res/time_line/aiVideoMusic/swap_face.mp3").path, swapFace.musics.single()!!.filePath)
            assertEquals(fx[0], (swapFace.clipInfoList[0].effects.single() as com.veltatix.datainfo.VideoClipFxInfo).fxId)

            val beat = NsTimelineUtils.createTemplateTimeline(2, 0, "Sunny Vibes", "")
            // The beat template named Sunny Vibes builds 12 clips joined by 11 package
            // transitions, one between each pair.
            assertEquals(12, beat.clipInfoList.size)
            assertEquals(11, beat.transitions.size)
            assertTrue(beat.transitions.all { it.type == TransitionInfo.TYPE_PACKAGE && it.name in transitions })
            // The clips follow one another from 0 to the last beat.
            assertEquals(beat.clipInfoList.drop(1).map { it.startTime }, beat.clipInfoList.dropLast(1).map { it.startTime + it.position })
            // The last clip ends at 19_296_000, inside the 20 s song, and the music's trimOut is
            // that song's full 20_000_000.
            assertEquals(19_296_000L, beat.clipInfoList.last().let { it.startTime + it.position })
            assertEquals(20_000_000L, beat.musics.single()!!.trimOut)
        }
    }

    @Test
    fun templateCompileThatCannotWriteItsFileSendsNoFinish() {
        resDir()
        // A plain file stands where the external cache folder should be, so the compile has
        // nowhere to write.
        val notADir = File(dir, "cache-is-a-file").apply { writeText("x") }
        val noCache = object : ContextWrapper(context) {
            override fun getExternalCacheDir() = notADir
            // The wrapper is also returned as its own application context, so that context also
            // has the broken cache folder.
            override fun getApplicationContext(): Context = this
        }
        makeSurface(open(NsTimeLineLiveFactory(messenger).create(noCache, 3, null)))
        dart.call(template, "createTemplateTimeline", mapOf("groupType" to 2, "templateType" to 0, "templateName" to "Sunny Vibes", "filePath" to ""))
        assertEquals(null, dart.call(template, "compileTimeline")!!.value)
        idle(2000)
        // Two seconds pass without compileTimelineFinished.
        assertFalse(methods(template).contains("compileTimelineFinished"))
    }

    @Test
    fun clipCropViewReportsTheTrimInOfADrag() {
        val video = Media.mp4(File(dir, "v.mp4"), 640, 360, 10000).path
        run {
            // The crop view opens on the 10 s video trimmed to 2 s through 4 s.
            val view = open(NsTimeLineLiveCropFactory(messenger).create(context, 9, mapOf("filePath" to video, "trimIn" to 2_000_000, "trimOut" to 4_000_000)))
            idle(100)
            val strip = (view.view as ViewGroup).getChildAt(0)
            val channel = "com.ralderex.veltatix_template_video_clip_view.methodName_9"
            // A tap with no movement still sends a drag start and a drag end, both at the trimIn.
            touch(strip, MotionEvent.ACTION_DOWN, 300f, 10f)
            touch(strip, MotionEvent.ACTION_UP, 300f, 10f)
            idle(100)
            val sent = dart.sentOn(channel).map { it as List<*> }
            assertEquals(listOf("videoClipCropViewDragScrollStarted", "videoClipCropViewDragScrollEnded"), sent.map { it[0] })
            // The strip's width minus 32 dp on each side maps onto the 2 s range. For example,
            // 1000 px gives 0.0005 px per microsecond, so the tolerance of 1/0.0005 is 2000
            // microseconds, one pixel of time.
            val pixelsPerMicrosecond = (strip.width - 2 * (32 * context.resources.displayMetrics.density).toInt()) / 2_000_000.0
            for (message in sent) {
                assertEquals(2_000_000.0, ((message[1] as Map<*, *>)["timestamp"] as Long).toDouble(), 1 / pixelsPerMicrosecond)
            }
            // Any unknown method answers notImplemented.
            assertTrue(dart.call(channel, "anything")!!.notImplemented)
        }
    }

    @Test
    fun audioWaveViewLaysOutAShortRangeOfALongSong() {
        // half a second of an 8 s song holds fewer waveform bytes than the box has bars
        val song = Media.wav(File(dir, "song.wav"), 8000).path
        val view = open(VeltatixAudioWaveViewFactory(messenger, mutableMapOf()).create(context, 5, mutableMapOf("filePath" to song,
            "trimIn" to 0, "trimOut" to 500_000, "isVideo" to false, "isLoop" to false, "spanOriginX" to 0.0, "selectBoxWidth" to 0.0)))
        // The wave box must still get a positive width.
        assertTrue((view.view as ViewGroup).getChildAt(1).width > 0)
    }

    @Test
    fun imagesPagerSettlesACancelledDragAndTakesAPathTwice() {
        val a = Media.png(File(dir, "a.png"), 720, 1280).path
        // The images view's root is the CustomViewPager itself.
        val pager = imagesView(a, Media.png(File(dir, "b.png"), 720, 1280).path).view as CustomViewPager
        fun drag(action: Int, x: Float) = SystemClock.uptimeMillis().let { pager.onTouchEvent(MotionEvent.obtain(it, it, action, x, 10f, 0)) }
        idle(300)
        // computeScroll applies any pending scroll before the drag begins.
        pager.computeScroll()
        drag(MotionEvent.ACTION_DOWN, 800f)
        drag(MotionEvent.ACTION_MOVE, 500f)
        drag(MotionEvent.ACTION_CANCEL, 500f)
        idle(300)
        pager.computeScroll()
        // A 300 px drag to the left that ends in cancel settles back to page 0 once the looper
        // runs and computeScroll applies the scroll.
        assertEquals(0, pager.scrollX)

        assertEquals(true, dart.call(images, "resetHasChangedImagesClips", mapOf("filePaths" to listOf(a, a)))!!.value)
        // The same path twice still gives two pages, one per entry.
        assertEquals(2, pager.childCount)
    }

    @Test
    fun singleClipTemplateOfAnUnreadableFileIsEmpty() {
        makeSurface(open(NsTimeLineLiveFactory(messenger).create(context, 3, null)))
        // An unreadable file gives one clip with zero duration, zero in-point and volume 0.0, and
        // a total duration of 0.
        assertEquals(mapOf("clips" to listOf(mapOf("duration" to 0L, "inPoint" to 0L, "volume" to 0.0)), "duration" to 0L),
            dart.call(template, "createTemplateTimeline", mapOf("groupType" to -1, "templateType" to 0, "templateName" to "",
                "filePath" to File(dir, "absent.mp4").path))!!.value)
    }
}
