/*
 * Shows a timeline built from TimelineData in a live window and drives playback, seeking, frame
 * grabs, export and per-clip edits through the shared streaming context. createTimeline builds and
 * caches the timeline and connects it to the window at once if the surface exists; otherwise
 * surfaceCreated connects it later. Each connection registers the playback, compile and engine
 * callbacks with NsEngine again, then seeks to the current position. Clip edits act on the first
 * video track and copy the new path, trim points or volume into the cached TimelineData clip at
 * the same index. Detaching stops playback but keeps the timeline; release also removes it.
 */
package com.veltatix.plugin.view.template_time_line

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.ViewGroup
import android.widget.FrameLayout
import com.meicam.sdk.NvsLiveWindow
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoClip
import com.meicam.sdk.NvsVideoTrack
import com.veltatix.callbacks.NsCompileCallback
import com.veltatix.callbacks.NsCompileCallbackWrapper
import com.veltatix.callbacks.NsPlaybackCallback
import com.veltatix.callbacks.NsPlaybackCallbackWrapper
import com.veltatix.datainfo.TimelineData
import com.veltatix.plugin.core.NsEngine
import com.veltatix.utils.TimelineUtil
import com.veltatix.utils.asset.AssetsUtils
import com.veltatix.utils.asset.NvAssetManager

class NsTimeLineLiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), NsTimeLineLiveController,
    NvsStreamingContext.StreamingEngineCallback {
    /**
     * 实时窗口
     *
     */
    private lateinit var liveWindow: NvsLiveWindow

    /**
     * Null until createTimeline runs, and null again after stopPlay(true); most operations return
     * early while it is null.
     */
    private var timeline: NvsTimeline? = null

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. createTimeline connects the timeline
     * at once only while this is true.
     */
    private var surfaceReady = false

    /**
     * 监听播放过程(快退 快进 播放 暂停 停止 卡顿等事件)
     */
    private var playCallback: NsPlaybackCallback? = null
    /**
     * Both user callbacks are read only when registerCallbacks builds the wrappers. A callback set
     * after the timeline is connected takes effect only at the next connection.
     */
    private var compileCallback: NsCompileCallback? = null

    /**
     * NsPlaybackCallback的包装类，注册到NsEngine
     */
    private var playCallbackWrapper: NsPlaybackCallbackWrapper? = null

    private var compileCallbackWrapper: NsCompileCallbackWrapper? = null


    //编译时间线
    override fun compileTimeline(filePath: String) {
        // Without a timeline there is nothing to export and the call returns silently. Any running
        // playback is stopped before the whole range from 0 to duration is compiled, at the
        // timeline's own image height.
        val timeline = timeline ?: return
        nvsStreamingContext.stop()
        //输出路径
        mOutputFilePath = filePath
        //设置时间线的输出分辨率
        nvsStreamingContext.setCustomCompileVideoHeight(timeline.videoRes.imageHeight)
        //时间线编译：分辨率等级、码率等级、编译标志
        nvsStreamingContext.compileTimeline(
            timeline,
            0,
            timeline.duration,
            filePath,
            256,
            2,
            10272
        )
    }

    /**
     * 播放引擎的上下文，单例
     */
    var nvsStreamingContext: NvsStreamingContext = NvsStreamingContext.getInstance()

    //播放标志
    private val playbackFlags = 2080

    //缓存时间线数据
    private var mTimelineData: TimelineData? = null

    //输出文件路径
    private var mOutputFilePath: String? = null


    /**
     * Creates the only child view, sized to fill this layout. It hooks surfaceCallback so that the
     * timeline connects once the surface exists.
     */
    private fun initLiveWindow(context: Context) {
        val liveWindow = NvsLiveWindow(context)
        // 保持比例适应窗口
        liveWindow.setFillMode(1)
        liveWindow.holder.addCallback(surfaceCallback)
        this.liveWindow = liveWindow
        addView(liveWindow, createLayoutParams())
    }


    private fun createLayoutParams(): LayoutParams {
        return LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun setPlayCallback(callback: NsPlaybackCallback?) {
        this.playCallback = callback
    }

    override fun setCompileCallback(callback: NsCompileCallback?) {
        this.compileCallback = callback
    }


    /**
     * Caches timelineData so that later clip edits can write back into it, then builds the
     * timeline through TimelineUtil. If the surface is ready, the timeline is connected now;
     * otherwise surfaceCreated connects it.
     */
    override fun createTimeline(timelineData: TimelineData): NvsTimeline {
        mTimelineData = timelineData
        timeline = TimelineUtil.createTimeline(
            context.applicationContext,
            0,
            0,
            timelineData
        )
        NvAssetManager.init(context.applicationContext)
        if (surfaceReady) {
            connectTimeline()
        }
        return timeline!!
    }

    override fun startPlay(startTime: Long, endTime: Long) {
        if (timeline == null) {
            return
        }
        var startTimeValue = startTime
        // A negative start resumes from the current position, and a start past the last frame
        // (duration - 1) wraps to 0. For duration 5000, startPlay(-1, e) plays from wherever the
        // playhead is, and startPlay(5000, e) plays from 0. The 0x200 bit is added to
        // playbackFlags for this call only.
        if (startTime < 0) {
            startTimeValue = nvsStreamingContext.getTimelineCurrentPosition(timeline)
        } else if (startTime > timeline!!.duration - 1) {
            startTimeValue = 0
        }
        nvsStreamingContext.playbackTimeline(
            timeline, startTimeValue, endTime, 1,
            true, playbackFlags or 0x200
        )
    }

    /**
     * Stopping alone keeps the timeline for later playback. With release set, the timeline is
     * removed from the context and the field is cleared, so later calls return early until
     * createTimeline runs again.
     */
    override fun stopPlay(release: Boolean) {
        nvsStreamingContext.stop()
        if (release) {
            timeline?.let {
                nvsStreamingContext.removeTimeline(it)
            }
            timeline = null
        }
    }

    //获取图片
    override fun grabFrame(timestamp: Long): Bitmap? {
        val clipSize = 256
        return nvsStreamingContext.grabImageFromTimeline(
            timeline, timestamp, NvsRational(
                1, 1
            ), clipSize
        )
    }

    /**
     * Stops playback and removes the timeline. The NsEngine callbacks stay registered until the
     * view is detached.
     */
    fun release() {
        stopPlay(true)
    }

    /**
     * Adds back the surface callback that onDetachedFromWindow removed, so a view attached again
     * reconnects when its surface is created.
     */
    override fun onAttachedToWindow() {
        liveWindow.holder.addCallback(surfaceCallback)
        super.onAttachedToWindow()
    }

    /**
     * Unregisters the wrappers and the engine callback, and stops playback without releasing the
     * timeline so that a later attach can reconnect it.
     */
    override fun onDetachedFromWindow() {
        unregisterCallbacks()
        stopPlay(false)
        liveWindow.holder.removeCallback(surfaceCallback)
        super.onDetachedFromWindow()
    }

    /**
     * Holds the last state reported by onStreamingEngineStateChanged; this class only stores it.
     */
    private var streamingState: Int = 0
    private val surfaceCallback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // connectTimeline does nothing if no timeline has been created yet; createTimeline
            // then connects it itself.
            surfaceReady = true
            connectTimeline()
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Only the flag is cleared here. The callbacks stay registered until the next
            // connection or a detach replaces them.
            surfaceReady = false
        }
    }

    /**
     * This block must stay below surfaceCallback. Kotlin runs property initializers and init
     * blocks in declaration order, and initLiveWindow registers that object.
     */
    init {
        initLiveWindow(context)
    }

    /**
     * 时间线和实时窗口连接
     *
     */
    private fun connectTimeline() {
        // Callbacks are registered before the window is connected. Seeking to the timeline's
        // current position keeps the playhead where it was and shows that frame in the newly
        // connected window.
        val timeline = timeline ?: return
        registerCallbacks(timeline)
        nvsStreamingContext
            .connectTimelineWithLiveWindow(timeline, liveWindow)
        val currentTimestamp = nvsStreamingContext
            .getTimelineCurrentPosition(timeline)
        seekTo(currentTimestamp)
    }


    /**
     * Each wrapper ties the timeline to the user callback held at this moment. The references are
     * kept so that unregisterCallbacks removes exactly these wrappers.
     */
    private fun registerCallbacks(timeline: NvsTimeline) {
        // A surface made again (back from the background) replaces the wrappers of the last one.
        unregisterCallbacks()
        NsEngine.addEngineCallback(this)
        val playWrapper = NsPlaybackCallbackWrapper(timeline, playCallback)
        NsEngine.addPlaybackCallback(playWrapper)
        playCallbackWrapper = playWrapper

        val compileWrapper = NsCompileCallbackWrapper(timeline, compileCallback)
        NsEngine.addCompileCallback(compileWrapper)
        compileCallbackWrapper = compileWrapper
    }

    /**
     * The wrapper fields are not cleared, so calling this again removes the same wrappers again.
     * Before any registration, only the engine callback removal runs.
     */
    private fun unregisterCallbacks() {
        playCallbackWrapper?.let { NsEngine.removePlaybackCallback(it) }
        compileCallbackWrapper?.let { NsEngine.removeCompileCallback(it) }
        NsEngine.removeEngineCallback(this)
    }

    override fun onFirstVideoFramePresented(timeline: NvsTimeline?) {

    }

    override fun onStreamingEngineStateChanged(state: Int) {
        streamingState = state
    }

    /**
     * 跳转到指定时间，时间限制在时间线范围内
     *
     * @param time 目标时间
     */
    override fun seekTo(time: Long) {
        val timeline = timeline ?: return
        // Clamped to [0, duration - 1]. For duration 3000, seekTo(-50) goes to 0 and seekTo(9000)
        // goes to 2999. An empty timeline (a file the probe cannot read) seeks to 0.
        val pts = time.coerceIn(0L, maxOf(timeline.duration - 1, 0L))
        nvsStreamingContext.seekTimeline(
            timeline, pts, 1,
            8192
        )
    }

    //暂停编译
    override fun pauseCompiling(): Boolean {
        return nvsStreamingContext.pauseCompiling()
    }

    //恢复编译
    override fun resumeCompiling(): Boolean {
        return nvsStreamingContext.resumeCompiling()
    }

    //修改视频的文件路径、入点和出点
    override fun changeClipWithTrimIn(clipIndex: Int, filePath: String, trimIn: Long) {
        // clipIndex is checked against the first video track. The cached clip info list is read at
        // the same index, so the two lists are expected to match one to one.
        if (timeline == null) {
            return
        }
        val videoTrack: NvsVideoTrack = timeline!!.getVideoTrackByIndex(0)

        if (clipIndex < 0 || clipIndex >= videoTrack.clipCount) {
            return
        }

        val timelineData = mTimelineData ?: return

        // A blank path falls back to a bundled default image.
        val finalFilePath = if (filePath.isBlank()) {
            AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        } else {
            filePath
        }

        var newTrimIn: Long
        var newTrimOut: Long

        val videoClip = videoTrack.getClipByIndex(clipIndex)
        val currentClipInfo = timelineData.getClipInfoList()[clipIndex]

        // A different file resets the clip: trim in goes to 0 and trim out to the clip info's
        // position, which serves as the clip length. The same file keeps that length and shifts
        // the window instead. For example, with position 4000 and trimIn 1500, the cached points
        // become 1500 and 5500, and the clip moves by 1500 minus its current trim in.
        if (videoClip.filePath != finalFilePath) {
            newTrimIn = 0
            newTrimOut = currentClipInfo.position
            videoClip.moveTrimPoint(0)
            videoClip.changeFilePath(finalFilePath)
            videoClip.changeTrimInPoint(newTrimIn, true)
            videoClip.changeTrimOutPoint(currentClipInfo.position, true)

        } else {
            newTrimIn = trimIn
            newTrimOut = currentClipInfo.position + trimIn
            videoClip.moveTrimPoint(newTrimIn - videoClip.trimIn)
        }

        // Both branches write back to the cached clip info, so TimelineData matches the edited
        // clip.
        currentClipInfo.path = finalFilePath
        currentClipInfo.inPoint = newTrimIn
        currentClipInfo.outPoint = newTrimOut

    }

    //设置片段音量
    override fun setClipVolumeGain(clipIndex: Int, leftVolumeGain: Float, rightVolumeGain: Float) {
        if (timeline == null) return

        if (timeline!!.videoTrackCount() == 0) return

        // 获取第1条视频轨道
        val videoTrack: NvsVideoTrack = timeline!!.getVideoTrackByIndex(0)
        if (clipIndex < 0 || clipIndex >= videoTrack.clipCount) {
            return
        }
        if (mTimelineData == null) return

        val videoClip: NvsVideoClip = videoTrack.getClipByIndex(clipIndex)
        videoClip.setVolumeGain(leftVolumeGain, rightVolumeGain)
        // The gain is applied to the clip first. The cache write is wrapped in runCatching, so a
        // clip info list shorter than the track leaves the cache unchanged without throwing. Only
        // the left gain is stored as volume.
        runCatching {
            val currentClipInfo = mTimelineData!!.getClipInfoList()[clipIndex]
            currentClipInfo.volume = leftVolumeGain
        }
    }
}
