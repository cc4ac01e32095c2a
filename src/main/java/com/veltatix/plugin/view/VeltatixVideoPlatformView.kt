/*
 * Hosts one VeltaTixVideoView as a Flutter platform view and links it to Dart through a method
 * channel and an event channel named with this view's id. Dart calls are routed by name to
 * VeltatixViewMethodHandler, which gets the video view and the Result to answer. Playback reports
 * from the video view go back out. Position ticks go to the optional progress callback and, once
 * Dart listens, out as duration/position events. Stop, end and caption taps become method calls.
 * The eventData map is shared by those reports and several handlers and is cleared before each
 * reuse. The view's lifetime spans one acquire and one release of the engine's stream context.
 */
package com.veltatix.plugin.view

import android.content.Context
import android.view.View
import com.meicam.sdk.NvsTimeline
import com.veltatix.plugin.core.NsEngine
import com.veltatix.view.VeltaTixVideoView
import com.veltatix.view.VideoView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * 视频编辑平台视图。
 * 一个 VeltaTixVideoView 编辑一个视频文件：滤镜、贴纸、字幕、音乐、裁剪、播放与导出。
 */
class VeltatixVideoPlatformView(
    context: Context,
    viewId: Int,
    messenger: BinaryMessenger,
    private val filePath: String,
    bottomPadding: Float,
    private val viewMap: MutableMap<String, Any>,
    private val playProgressCallback: ((Long) -> Unit)?
) : PlatformView,
    MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler,
    VideoView.VideoCaptionTextEditListener,
    VideoView.VideoFragmentListener {

    /**
     * Created without arguments; each call hands it the video view, and some calls also hand it
     * eventData.
     */
    private val methodHandler = VeltatixViewMethodHandler()
    /**
     * Both names carry the video factory's view type and this view's id, so Dart must open them
     * with the same id, and two views on screen never share a channel.
     */
    private val methodChannel = MethodChannel(messenger, "com.ralderex.${VeltatixVideoViewFactory.viewType}.methodName_$viewId")
    private val eventChannel = EventChannel(messenger, "com.ralderex.${VeltatixVideoViewFactory.viewType}.eventName_$viewId")
    /**
     * Null until Dart listens and again after it cancels; position events sent in between are
     * dropped by the ?. call.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * One map reused for every outgoing payload and passed to the handlers that fill replies;
     * whatever is stored in it lasts only until the next clear.
     */
    private val eventData = mutableMapOf<String, Any?>()
    /**
     * Public so the timeline editor, which finds this view in the shared map, can move the video's
     * position.
     */
    val videoView: VeltaTixVideoView

    /**
     * The stream context is acquired before the video view reads it, and released in dispose.
     */
    init {
        // Must come before the construction below, which reads the stream context; dispose
        // releases it last.
        NsEngine.acquireStreamContext()
        videoView = VeltaTixVideoView(context, viewId, filePath, bottomPadding, true)
        videoView.setVideoListener(this)
        videoView.setCaptionTextEditListener(this)
        // The handlers are attached only after videoView exists, because every route uses it.
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
    }

    override fun getView(): View = videoView

    override fun dispose() {
        // The channels are detached first, so no call or event reaches the view while it is being
        // released.
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        // Removing the entry stops the timeline editor from driving this view after disposal.
        viewMap.remove(filePath)
        videoView.release()
        // Released after the view, in the reverse order of init.
        NsEngine.releaseStreamContext()
    }

    /**
     * compileTimeline is the only route that also receives the file path, the method channel and
     * eventSink. eventSink is passed as it is at call time, so a listener attached later is not
     * seen by that call.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The names are the images view's for the same handlers; unknown names answer notImplemented.
        when (call.method) {
            "changePageVisibility" -> methodHandler.handleSetVisible(videoView, call, result)
            "getCurrentVideoFx" -> methodHandler.handleGetVideoFxInfo(videoView, eventData, call, result)
            "addAnimatedStickerPackageId" -> methodHandler.handleAddAnimatedSticker(videoView, call, result)
            "selectVideoFxPackageId" -> methodHandler.handleInsertFx(videoView, eventData, call, result)
            "adjustCurrentVideoFxIntensity" -> methodHandler.handleSetFilterIntensity(videoView, call, result)
            "isPlayback" -> methodHandler.handleIsPlaying(videoView, call, result)
            "seekTimeline" -> methodHandler.handleSeek(videoView, call, result)
            "addCaption" -> methodHandler.handleAddCaption(videoView, call, result)
            "modifyCaptionText" -> methodHandler.handleUpdateCaptionText(videoView, call, result)
            "modifyCaptionTextColor" -> methodHandler.handleSetCaptionColor(videoView, call, result)
            "modifyCaptionFontFamily" -> methodHandler.handleSetCaptionFont(videoView, call, result)
            "getCurrentCaptionFontFamily" -> methodHandler.handleGetCaptionFont(videoView, call, result)
            "dissmissEditInput" -> methodHandler.handleSetAddCaption(videoView, call, result)
            "deleteSelectCaptionOrSticker" -> methodHandler.handleDeleteSelected(videoView, call, result)
            "getCaptionTextAlignment" -> methodHandler.handleGetCaptionTextAlignment(videoView, eventData, call, result)
            "setCaptionTextAlignment" -> methodHandler.handleSetCaptionTextAlignment(videoView, call, result)
            "grabImageFromTimeline" -> methodHandler.handleGrabImageAtTimestamp(videoView, call, result)
            "grabImageFromTimelineCurrentPosition" -> methodHandler.handleGrabCurrentImage(videoView, call, result)
            "changeClipTrimInPoint" -> methodHandler.handleTrimVideoClip(videoView, call, result)
            "showItemsSelectBox" -> methodHandler.handleShowDrawRect(videoView, call, result)
            "clearItemsSelectBox" -> methodHandler.handleHideDrawRect(videoView, call, result)
            "pauseTimelineCompiling" -> methodHandler.handlePauseCompiling(videoView, call, result)
            "resumeTimelineCompiling" -> methodHandler.handleResumeCompiling(videoView, call, result)
            // Music, the video's own sound, playback and export of the one video.
            "addAudioClip" -> methodHandler.handleSetAudioClip(videoView, call, result)
            "removeCurrentAudioClip" -> methodHandler.handleClearAudioClips(videoView, call, result)
            "setAudioClipLoop" -> methodHandler.handleSetAudioClipLoop(videoView, call, result)
            "changeAudioClipTrimInPoint" -> methodHandler.handleTrimAudioClip(videoView, call, result)
            "setAudioTrackVolumeGain" -> methodHandler.handleSetAudioTrackVolume(videoView, call, result)
            "setVideoTrackVolumeGain" -> methodHandler.handleSetVideoTrackVolume(videoView, call, result)
            "playTimeline" -> methodHandler.handlePlay(videoView, call, result)
            "seekToStartTime" -> methodHandler.handleSeekToStartTime(videoView, call, result)
            "seekToStart" -> methodHandler.handleSeekToStart(videoView, call, result)
            "stopTimeline" -> methodHandler.handlePause(videoView, call, result)
            "refreshTimeline" -> methodHandler.handleRefreshTimeline(videoView, call, result)
            "restoreTimeline" -> methodHandler.handleRestoreTimeline(videoView, call, result)
            "isTimelineEdit" -> methodHandler.handleIsTimelineEdited(videoView, call, result)
            "compileTimeline" -> methodHandler.compileTimeline(videoView, filePath, methodChannel, eventSink, eventData, call, result)
            else -> result.notImplemented()
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        // Dart's listen supplies the sink that position events use.
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onCaptionTextEdit() {
        // As in the images view: the caption's text goes to Dart and playback pauses.
        eventData.clear()
        // The map is cleared first so keys left by the last event or handler reply are not sent
        // along; a caption without text is sent as an empty string.
        eventData["captionText"] = videoView.captionText ?: ""
        methodChannel.invokeMethod("tapCaption", eventData)
        videoView.setPlaybackPaused(true)
    }

    override fun playBackEOF(timeline: NvsTimeline?) {
        // No payload; Dart only learns that playback reached the end.
        methodChannel.invokeMethod("didPlaybackEOF", null)
    }

    override fun playbackTimelinePosition(timeline: NvsTimeline?, position: Long) {
        // The audio wave view follows the video's position.
        playProgressCallback?.invoke(position)
        // Refilled from empty on each tick, so only these two keys go out.
        eventData.clear()
        // Without a timeline the position is sent as the duration: at 3_000_000 µs both values are
        // 3_000_000.
        eventData["duration"] = timeline?.duration ?: position
        eventData["position"] = position
        eventSink?.success(eventData)
    }

    override fun playStopped(timeline: NvsTimeline?) {
        methodChannel.invokeMethod("didPlaybackStopped", null)
    }

    /**
     * Engine state changes arrive here but are not passed on.
     */
    override fun streamingEngineStateChanged(state: Int) {
    }
}
