// Stand-in for the Meishe engine's com.meicam.sdk.NvsStreamingContext (closed, licence-bound native SDK,
// not served). It renders nothing: timelines are plain data (see NvsTimeline); playback is a position
// that advances with the clock and ends in EOF; compiling ticks its progress, then writes the output
// file (an MP4 of the compiled length and size, header only: there is no encoder) and reports finished
// or failed; every callback comes on the main thread. The licence stays in force: no licence file is
// made, so isSdkAuthorised() is false and a package without its licence file is refused, unless a
// test marks the licence present with markLicencePresentForTest.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NvsStreamingContext {
    private static final int STATE_STOPPED = 0, STATE_SEEKING = 2, STATE_PLAYBACK = 3, STATE_COMPILE = 5;
    private static final long TICK_MS = 40;
    private static NvsStreamingContext instance;
    private static boolean licencePresentForTest;

    private final Context context;
    private final String licensePath;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager(this);
    private final List<NvsTimeline> timelines = new ArrayList<>();
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private CompileCallback compileCallback;
    private CompileCallback2 compileCallback2;
    private CompileCallback3 compileCallback3;
    private StreamingEngineCallback engineCallback;
    private Hashtable<String, Object> compileConfigurations;
    private int customCompileVideoHeight;
    private NvsTimeline playing, compiling;
    private Runnable tick;
    private boolean compilePaused;

    private NvsStreamingContext(Context context, String licensePath) {
        this.context = context;
        this.licensePath = licensePath;
    }

    public static NvsStreamingContext init(Context context, String licensePath, int flags) {
        if (instance == null) instance = new NvsStreamingContext(context.getApplicationContext(), licensePath);
        return instance;
    }

    public static NvsStreamingContext getInstance() {
        return instance;
    }

    public static void close() {
        if (instance != null) instance.stop();
        instance = null;
    }

    /** Test-only: marks the engine's licence and every package's licence as present. */
    public static void markLicencePresentForTest(boolean present) {
        licencePresentForTest = present;
    }

    public static void setIconSize(int iconSize) {
    }

    public static void setMaxReaderCount(int count) {
    }

    /** The stand-in loads no native library. */
    public static void setNativeLibraryDirPath(String path) {
    }

    public static NvsAVFileInfo getAVInfoFromFile(String path, int flags) {
        return NvsAVFileInfo.read(path);
    }

    public boolean isSdkAuthorised() {
        return licenceExists(licensePath);
    }

    boolean licenceExists(String path) {
        if (licencePresentForTest) return true;
        try (InputStream in = open(path)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** A file path, or "assets:/name" for a file of the app's assets. */
    InputStream open(String path) throws Exception {
        if (path == null || path.isEmpty()) throw new java.io.FileNotFoundException("no path");
        return path.startsWith("assets:/") ? context.getAssets().open(path.substring(8)) : new FileInputStream(path);
    }

    public SdkVersion getSdkVersion() {
        // This stub always reports version 1.0.0, whatever the caller runs against, whereas the
        // SDK reports the version of its own native library.
        return new SdkVersion();
    }

    public void setColorGainForSDRToHDR(float gain) {
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    public NvsAVFileInfo getAVFileInfo(String path) {
        return NvsAVFileInfo.read(path);
    }

    public NvsVideoFrameRetriever createVideoFrameRetriever(String path) {
        return new NvsVideoFrameRetriever(path);
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational videoFps) {
        if (videoRes == null || videoRes.imageWidth <= 0 || videoRes.imageHeight <= 0) return null;
        NvsTimeline timeline = new NvsTimeline(this, videoRes, videoFps);
        timelines.add(timeline);
        return timeline;
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == playing || timeline == compiling) stop();
        return timelines.remove(timeline);
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setCompileCallback2(CompileCallback2 callback) {
        compileCallback2 = callback;
    }

    public void setCompileCallback3(CompileCallback3 callback) {
        compileCallback3 = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        engineCallback = callback;
    }

    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        compileConfigurations = configurations;
    }

    public void setCustomCompileVideoHeight(int height) {
        customCompileVideoHeight = height;
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) return false;
        liveWindow.timeline = timeline;
        return true;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == null ? 0 : timeline.position;
    }

    public boolean seekTimeline(NvsTimeline timeline, long position, int videoSizeMode, int flags) {
        if (timeline == null) return false;
        stop();
        state(STATE_SEEKING);
        timeline.position = Math.max(0, Math.min(position, timeline.getDuration()));
        state(STATE_STOPPED);
        return true;
    }

    /** Plays from start (or from the current position when start is negative) to end (or the end). */
    public boolean playbackTimeline(NvsTimeline timeline, long start, long end, int videoSizeMode,
                                    boolean preload, int flags) {
        if (timeline == null) return false;
        stop();
        long from = start < 0 ? timeline.position : start;
        long to = end < 0 ? timeline.getDuration() : Math.min(end, timeline.getDuration());
        if (from >= to) return false;
        playing = timeline;
        timeline.position = from;
        state(STATE_PLAYBACK);
        long startedAt = SystemClock.uptimeMillis();
        if (preload && playbackCallback != null) playbackCallback.onPlaybackPreloadingCompletion(timeline);
        tick = new Runnable() {
            @Override
            public void run() {
                timeline.position = Math.min(to, from + (SystemClock.uptimeMillis() - startedAt) * 1000);
                if (playbackCallback2 != null) playbackCallback2.onPlaybackTimelinePosition(timeline, timeline.position);
                if (timeline.position < to) {
                    main.postDelayed(this, TICK_MS);
                    return;
                }
                playing = null;
                tick = null;
                state(STATE_STOPPED);
                if (playbackCallback != null) playbackCallback.onPlaybackEOF(timeline);
            }
        };
        main.postDelayed(tick, TICK_MS);
        return true;
    }

    /** Stops playback (onPlaybackStopped) and cancels a compile (completed, canceled). */
    public void stop() {
        if (tick != null) main.removeCallbacks(tick);
        tick = null;
        NvsTimeline stoppedPlayback = playing, canceledCompile = compiling;
        playing = null;
        compiling = null;
        if (stoppedPlayback == null && canceledCompile == null) return;
        state(STATE_STOPPED);
        if (stoppedPlayback != null && playbackCallback != null) playbackCallback.onPlaybackStopped(stoppedPlayback);
        if (canceledCompile != null) completed(canceledCompile, true, 0, "canceled");
    }

    /**
     * Compiles [start, end) of the timeline to outputPath: progress in steps of 10 (paused by
     * pauseCompiling), then the output file is written and finished, or failed when it cannot be.
     */
    public boolean compileTimeline(NvsTimeline timeline, long start, long end, String outputPath,
                                   int videoResolutionGrade, int videoBitrateGrade, int flags) {
        if (timeline == null || outputPath == null || Math.min(end, timeline.getDuration()) <= Math.max(0, start)) {
            return false;
        }
        stop();
        compiling = timeline;
        compilePaused = false;
        state(STATE_COMPILE);
        tick = new Runnable() {
            int progress;

            @Override
            public void run() {
                if (!compilePaused) {
                    progress += 10;
                    if (compileCallback != null) compileCallback.onCompileProgress(timeline, progress);
                }
                if (progress < 100) {
                    main.postDelayed(this, TICK_MS);
                    return;
                }
                tick = null;
                compiling = null;
                state(STATE_STOPPED);
                String error = writeOutput(timeline, start, end, outputPath);
                if (compileCallback != null) {
                    if (error == null) compileCallback.onCompileFinished(timeline);
                    else compileCallback.onCompileFailed(timeline);
                }
                completed(timeline, false, error == null ? 0 : 1, error == null ? "" : error);
            }
        };
        main.postDelayed(tick, TICK_MS);
        return true;
    }

    private void completed(NvsTimeline timeline, boolean canceled, int errorType, String message) {
        if (compileCallback2 != null) compileCallback2.onCompileCompleted(timeline, canceled);
        if (compileCallback3 != null) compileCallback3.onCompileCompleted(timeline, canceled, errorType, message, 0);
    }

    /** Null when written, else why not. */
    private String writeOutput(NvsTimeline timeline, long start, long end, String outputPath) {
        NvsTrack video = timeline.getVideoTrackByIndex(0);
        NvsTrack audio = timeline.getAudioTrackByIndex(0);
        boolean hasVideo = video != null && video.getClipCount() > 0;
        if (!hasVideo && (audio == null || audio.getClipCount() == 0)) return "the timeline has no clip";
        NvsVideoResolution res = timeline.getVideoRes();
        // This stub ignores videoResolutionGrade, videoBitrateGrade, the compile configurations
        // and the flags. The output height is the custom height when it is positive, else the
        // timeline's own height. The width follows the timeline's aspect, rounded down to an even
        // number. For example, a 1080x1920 timeline with a custom height of 1280 gives
        // 1080*1280/1920 = 720, so the output is 720x1280. The SDK instead sets the output size
        // from the resolution grade.
        int height = customCompileVideoHeight > 0 ? customCompileVideoHeight : res.imageHeight;
        NvsSize size = new NvsSize(res.imageWidth * height / res.imageHeight / 2 * 2, height);
        try {
            NvsAVFileInfo.writeIso(outputPath, Math.min(end, timeline.getDuration()) - Math.max(0, start),
                    hasVideo ? size : null);
            return null;
        } catch (Exception e) {
            return "cannot write " + outputPath + ": " + e;
        }
    }

    public boolean pauseCompiling() {
        if (compiling == null || compilePaused) return false;
        compilePaused = true;
        return true;
    }

    public boolean resumeCompiling() {
        if (compiling == null || !compilePaused) return false;
        compilePaused = false;
        return true;
    }

    /** A frame of the asked scale of the timeline's size: the image clip at that position, drawn to fit. */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long position, NvsRational proxyScale, int flags) {
        if (timeline == null) return null;
        NvsVideoResolution res = timeline.getVideoRes();
        int width = res.imageWidth * proxyScale.num / proxyScale.den;
        int height = res.imageHeight * proxyScale.num / proxyScale.den;
        NvsVideoTrack track = timeline.getVideoTrackByIndex(0);
        NvsClip shown = null;
        for (int i = 0; track != null && i < track.getClipCount(); i++) {
            NvsClip clip = track.clipAt(i);
            if (clip.inPoint <= position && position < clip.getOutPoint()) shown = clip;
        }
        return NvsVideoFrameRetriever.frame(shown == null ? null : shown.filePath, width, height);
    }

    private void state(int state) {
        if (engineCallback != null) engineCallback.onStreamingEngineStateChanged(state);
    }

    public static class SdkVersion {
        public int majorVersion = 1, minorVersion = 0, revisionNumber = 0;
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface CompileCallback2 {
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled);
    }

    public interface CompileCallback3 {
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled, int errorType, String errorString, int flags);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        /**
         * This stub never calls this method, because nothing is ever presented; the SDK calls it
         * once a timeline's first video frame is shown.
         */
        void onFirstVideoFramePresented(NvsTimeline timeline);
    }
}
