/*
 * Runs VeltaTixSdk and its helpers against the streaming engine under Robolectric. The tests cover
 * SDK preparation, unpacking and installing asset zips, building timelines from files and from
 * TimelineData, saving bitmaps, compiling through NsEngine's callback fan-out, and HTTP downloads.
 * setUp initialises NvAssetManager and prepares the SDK before every test. tearDown releases the
 * SDK, empties the asset cache and clears the engine's licence flag, so each test starts from the
 * same singleton state. Media writes the PNG, MP4, WAV and zip inputs into the cache folder, and
 * the main looper is advanced by hand so that posted callbacks run.
 */
package com.veltatix

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.meicam.sdk.NvsAVFileInfo
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.sun.net.httpserver.HttpServer
import com.veltatix.base.http.HttpManager
import com.veltatix.callbacks.NsCompileCallback
import com.veltatix.callbacks.NsCompileCallbackWrapper
import com.veltatix.datainfo.ClipInfo
import com.veltatix.datainfo.MusicInfo
import com.veltatix.datainfo.TimelineData
import com.veltatix.datainfo.TransitionInfo
import com.veltatix.net.custom.SimpleDownListener
import com.veltatix.net.model.Progress
import com.veltatix.plugin.core.NsEngine
import com.veltatix.utils.PackageManagerUtil
import com.veltatix.utils.TimelineUtil
import com.veltatix.utils.Util
import com.veltatix.utils.VideoCompileUtil
import com.veltatix.utils.asset.NvAsset
import com.veltatix.utils.asset.NvAssetManager
import com.veltatix.utils.asset.PathUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import testing.Media
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VeltaTixSdkTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the application's cache folder at that moment.
     */
    private val dir get() = context.cacheDir

    @Before
    fun setUp() {
        // Several tests call NvAssetManager.getInstance() for download paths, so the manager is
        // initialised for each one before the SDK is prepared.
        NvAssetManager.init(context)
        VeltaTixSdk.prepareSdk(context, null)
    }

    @After
    fun tearDown() {
        // These three resets undo state kept in singletons (the engine, the asset cache and the
        // licence flag), so a test never sees what an earlier one left behind.
        VeltaTixSdk.releaseSdk()
        VeltaTixSdk.assetCache.clear()
        NvsStreamingContext.markLicencePresentForTest(false)
    }

    /**
     * Builds a timeline from a 300 by 500 PNG, which serves as a target for the filter and sticker
     * tests and as the still-image case for duration and resolution.
     */
    private fun imageTimeline(): NvsTimeline {
        val png = Media.png(File(dir, "page.png"), 300, 500)
        return TimelineUtil.createTimeline(context, 0, 0, VeltaTixSdk.createTimelineData(context, png.path))
    }

    @Test
    fun prepareSdkCallsBackFinishAndStartsTheEngineOnce() {
        // setUp already prepared the SDK with no listener, so it is released first and the
        // listener sees both finish calls from a fresh start.
        VeltaTixSdk.releaseSdk()
        var finished = 0
        val listener = object : SimpleDownListener("test") {
            override fun onFinish(file: File?, progress: Progress?) {
                finished++
            }
        }
        VeltaTixSdk.prepareSdk(context, listener)
        val engine = NvsStreamingContext.getInstance()
        VeltaTixSdk.prepareSdk(context, listener)
        // Each prepareSdk reports finish once, yet getInstance returns the same engine, so the
        // second call does not make a new engine.
        assertEquals(2, finished)
        assertNotNull(engine)
        assertSame(engine, NvsStreamingContext.getInstance())
        // no licence file is shipped, so the engine runs unauthorised
        assertFalse(engine.isSdkAuthorised)
    }

    @Test
    fun getAssetUnzipsAndInstallsAFilterFromItsZip() {
        // Type 2 is the filter type here. Its zip sits in that type's download folder and holds
        // the package and its licence, both named by the asset id.
        val id = "5E1F0A2B-FILTER"
        Media.zip(File(NvAssetManager.getInstance().getDownloadPath(2), "$id.zip"), "$id.videofx", "$id.lic")
        assertNotNull(VeltaTixSdk.getAsset(2, id))
        // getAsset unpacks the zip into a folder named by the id under the type's asset folder,
        // and the installed fx can then be put on a clip by that id.
        assertTrue(File(PathUtils.getAssetDir(2), "$id/$id.videofx").isFile)
        val clip = imageTimeline().getVideoTrackByIndex(0).getClipByIndex(0)
        assertEquals(id, clip.insertRawPackagedFx(id, 0).videoFxPackageId)
        // unpacked once, it is installed from its folder again
        assertNotNull(VeltaTixSdk.getAsset(2, id))
    }

    @Test
    fun getAssetAnswersFromTheCacheAndIsNullWithoutAZip() {
        val cached = NvAsset()
        VeltaTixSdk.assetCache["cached"] = cached
        // A cached entry comes back by the same reference without touching the disk. An id with
        // neither a cache entry nor a zip gives null and leaves no folder.
        assertSame(cached, VeltaTixSdk.getAsset(4, "cached"))
        assertNull(VeltaTixSdk.getAsset(4, "absent"))
        assertFalse(File(PathUtils.getAssetDir(4), "absent").exists())
    }

    @Test
    fun aPackageWithoutItsLicenceFileIsRefused() {
        val id = "7A3C9E1D-STICKER"
        // This sticker zip (type 4) has the package but no licence file.
        Media.zip(File(NvAssetManager.getInstance().getDownloadPath(4), "$id.zip"), "$id.animatedsticker")
        val timeline = imageTimeline()
        // Without a licence the asset is refused and the sticker cannot be added. Once the
        // engine's licence flag is set, the same zip installs and the sticker lands on the
        // timeline.
        assertNull(VeltaTixSdk.getAsset(4, id))
        assertNull(timeline.addAnimatedSticker(0, timeline.duration, id))
        NvsStreamingContext.markLicencePresentForTest(true)
        assertNotNull(VeltaTixSdk.getAsset(4, id))
        assertNotNull(timeline.addAnimatedSticker(0, timeline.duration, id))
    }

    @Test
    fun aTimelineTakesItsDurationAndResolutionFromTheFile() {
        val mp4 = Media.mp4(File(dir, "clip.mp4"), 640, 360, 3000)
        val video = TimelineUtil.createTimeline(context, 0, 0, VeltaTixSdk.createTimelineData(context, mp4.path))
        assertEquals(listOf(640, 360), listOf(video.videoRes.imageWidth, video.videoRes.imageHeight))
        // Timeline times are in microseconds, so 3000 ms of video gives 3_000_000. A still image
        // gets the engine's fixed NvsAVFileInfo.IMAGE_DURATION instead.
        assertEquals(3_000_000L, video.duration)
        val image = imageTimeline()
        assertEquals(listOf(300, 500), listOf(image.videoRes.imageWidth, image.videoRes.imageHeight))
        assertEquals(NvsAVFileInfo.IMAGE_DURATION, image.duration)
        // a file that cannot be read gets the default resolution, and no clip
        val unknown = VeltaTixSdk.createTimelineData(context, File(dir, "none.mp4").path)
        assertEquals(listOf(720, 1280), listOf(unknown.videoResolution.imageWidth, unknown.videoResolution.imageHeight))
        assertEquals(0, TimelineUtil.createTimeline(context, 0, 0, unknown).getVideoTrackByIndex(0).clipCount)
    }

    @Test
    fun createTimelinePutsClipsTransitionsAndMusicOnTheTracks() {
        val png = Media.png(File(dir, "a.png"), 720, 1280).path
        val mp4 = Media.mp4(File(dir, "b.mp4"), 720, 1280, 3000).path
        val wav = Media.wav(File(dir, "music.wav"), 10_000).path
        File(dir, "T1.videotransition").writeText("package")
        File(dir, "T1.lic").writeText("licence")
        // The returned id becomes the package transition's name, and the timeline later reports T1
        // as its package id.
        val transitionId = PackageManagerUtil.installAssetPackage("$dir/T1.videotransition", "$dir/T1.lic", 1)
        val clips = mutableListOf<ClipInfo>()
        val data = TimelineData().apply { videoResolution = Util.getResolution(0); this.clips = clips }
        // clips added after the list was handed over are on the timeline too
        clips.add(ClipInfo().apply { path = png; startTime = 0; inPoint = 0; outPoint = 2_000_000 })
        // This clip is placed at 2 s and plays 0.5 s to 2.5 s of the MP4, so it lasts 2 s and ends
        // at 4 s.
        clips.add(ClipInfo().apply { path = mp4; startTime = 2_000_000; inPoint = 500_000; outPoint = 2_500_000 })
        // The third clip starts at 4 s and lasts 1 s, so the timeline's duration is 5_000_000.
        clips.add(ClipInfo().apply { path = png; startTime = 4_000_000; inPoint = 0; outPoint = 1_000_000 })
        // Transitions pair with clips by index. The first joins clips 0 and 1 with the installed
        // package, and the second joins clips 1 and 2 with a builtin named by its name. The third
        // has no clip after it, so index 2 has no transition.
        data.transitions = listOf(
            TransitionInfo().apply { type = TransitionInfo.TYPE_PACKAGE; name = transitionId; duration = 500_000 },
            TransitionInfo().apply { name = "Lens Flare" },
            TransitionInfo().apply { name = "after the last clip" })
        // The music starts at 0 on the timeline and plays the WAV from 1 s to 6 s.
        data.musics = listOf(MusicInfo().apply { filePath = wav; inPoint = 0; trimIn = 1_000_000; trimOut = 6_000_000 })
        val timeline = TimelineUtil.createTimeline(context, 0, 0, data)
        val track = timeline.getVideoTrackByIndex(0)
        assertEquals(3, data.clipInfoList.size)
        assertEquals(3, track.clipCount)
        val second = track.getClipByIndex(1)
        // A clip's timeline in-point is its startTime, while the ClipInfo inPoint and outPoint
        // become the clip's trimIn and trimOut.
        assertEquals(listOf(2_000_000L, 500_000L, 2_500_000L), listOf(second.inPoint, second.trimIn, second.trimOut))
        assertEquals(5_000_000L, timeline.duration)
        assertEquals("T1", track.getTransitionBySourceClipIndex(0).videoTransitionPackageId)
        assertEquals(500_000L, track.getTransitionBySourceClipIndex(0).videoTransitionDuration)
        assertEquals("Lens Flare", track.getTransitionBySourceClipIndex(1).builtinVideoTransitionName)
        assertNull(track.getTransitionBySourceClipIndex(2))
        val music = timeline.getAudioTrackByIndex(0).getClipByIndex(0)
        assertEquals(listOf(0L, 1_000_000L, 6_000_000L), listOf(music.inPoint, music.trimIn, music.trimOut))
    }

    @Test
    fun saveBitmapWritesAJpeg() {
        val file = File(dir, "frame.jpg")
        assertTrue(Util.saveBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), file.path))
        // 0xFF 0xD8 is the JPEG start-of-image marker. Each byte is masked with 0xFF so it reads
        // as unsigned.
        assertEquals(listOf(0xFF, 0xD8), file.readBytes().take(2).map { it.toInt() and 0xFF })
        // Only the bounds are decoded, which is enough to confirm the 40 by 20 size.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        assertEquals(listOf(40, 20), listOf(bounds.outWidth, bounds.outHeight))
        // A null bitmap makes saveBitmap answer false.
        assertFalse(Util.saveBitmap(null, File(dir, "none.jpg").path))
    }

    /** Compiles through NsEngine's fan-out, as the editor's views do, and lists the events of that timeline. */
    private fun compile(outputPath: String): Pair<Boolean, List<String>> {
        // Each compile initialises NsEngine and takes its stream context. The finally block
        // removes the callback and releases the context, so the fan-out holds no callback once the
        // helper returns.
        NsEngine.init(context)
        val engine = NsEngine.acquireStreamContext()
        val timeline = TimelineUtil.createVideoTimeline(context, Media.mp4(File(dir, "in.mp4"), 640, 360, 2000).path)
        val events = mutableListOf<String>()
        // The wrapper binds the callback to this timeline. Progress values, finish, failure and
        // the four-argument completion with its cancel flag are recorded in order, and the
        // five-argument completion records nothing.
        val callback = NsCompileCallbackWrapper(timeline, object : NsCompileCallback {
            override fun onCompileProgress(t: NvsTimeline, progress: Int) { events += "$progress" }
            override fun onCompileFinished(t: NvsTimeline) { events += "finished" }
            override fun onCompileFailed(t: NvsTimeline) { events += "failed" }
            override fun onCompileCompleted(t: NvsTimeline, canceled: Boolean) { events += "completed $canceled" }
            override fun onCompileCompleted(t: NvsTimeline, canceled: Boolean, error: Int, message: String, flags: Int) {}
        })
        NsEngine.addCompileCallback(callback)
        try {
            // The boolean only says that the compile started. Its events arrive as callbacks once
            // the main looper is advanced by 2 s.
            val started = VideoCompileUtil.compileVideo(context, engine, true, timeline, outputPath, 0, timeline.duration)
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            return started to events
        } finally {
            NsEngine.removeCompileCallback(callback)
            NsEngine.releaseStreamContext()
        }
    }

    @Test
    fun aCompileWritesTheOutputAndReportsFinished() {
        val output = File(dir, "out.mp4")
        val (started, events) = compile(output.path)
        assertTrue(started)
        // Progress comes in steps of ten from 10 to 100, followed by finished and then a
        // completion that was not cancelled.
        assertEquals((1..10).map { "${it * 10}" } + listOf("finished", "completed false"), events)
        val info = NvsStreamingContext.getAVInfoFromFile(output.path, 0)
        // The output keeps the 2000 ms input's length and its 640 by 360 size.
        assertEquals(2_000_000L, info.duration)
        assertEquals(listOf(640, 360), info.getVideoStreamDimension(0).let { listOf(it.width, it.height) })
    }

    @Test
    fun aCompileThatCannotWriteItsOutputReportsFailed() {
        // Nothing creates the folder named missing, so the output cannot be written. The compile
        // still starts, and it ends with 100, failed and a non-cancelled completion.
        val (started, events) = compile(File(dir, "missing/out.mp4").path)
        assertTrue(started)
        assertEquals(listOf("100", "failed", "completed false"), events.takeLast(3))
    }

    @Test
    fun httpManagerDownloadsOverHttp() {
        // 300_000 bytes that repeat the 256 byte values, compared byte for byte after the
        // download.
        val body = ByteArray(300_000) { it.toByte() }
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Only this path has a handler, so a request for any other file gets an error status from
        // the server.
        server.createContext("/libNvStreamingSdkCore.so") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}/"
            assertArrayEquals(body, download(base + "libNvStreamingSdkCore.so")!!.readBytes())
            // A failed download gives null and leaves no file in the download folder.
            assertNull(download(base + "missing.so"))
            assertFalse(File(dir, "download/missing.so").exists())
        } finally {
            server.stop(0)
        }
    }

    /** The downloaded file, or null after onError. */
    private fun download(url: String): File? {
        // Stays null until a listener callback sets it. It holds the file after onFinish and null
        // after onError.
        var result: Result<File?>? = null
        HttpManager.download("test", url, File(dir, "download").path, url.substringAfterLast('/'),
            object : SimpleDownListener("test") {
                override fun onFinish(file: File, progress: Progress) {
                    // Finish must arrive with the fraction at full progress.
                    assertEquals(1f, progress.fraction)
                    result = Result.success(file)
                }

                override fun onError(progress: Progress) {
                    result = Result.success(null)
                }
            })
        // The download runs in the background. This loop polls every 10 ms and advances the main
        // looper so posted callbacks can run, for up to 10 s.
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        // If neither callback arrived before the deadline, result is still null and the !! throws,
        // which fails the test.
        return result!!.getOrThrow()
    }
}
