/*
 * Exposes a Flutter platform view for multi-image editing, with a method channel and an event
 * channel keyed by viewId. Dart calls go through onMethodCall. Most calls are forwarded to
 * VeltatixViewMethodHandler with the currently selected page. Whole-set calls go to the layout
 * controller, and audio calls go to the music controller. Playback, touch and caption callbacks
 * from the pages and the music controller return to Dart as method invocations or through the
 * event sink. A stream context is acquired at construction and released in dispose.
 */
package com.veltatix.plugin.view

import android.content.Context
import android.graphics.PointF
import android.view.View
import com.meicam.sdk.NvsTimeline
import com.veltatix.VeltaTixSdk
import com.veltatix.base.utils.ScreenUtils
import com.veltatix.callbacks.NsPlaybackCallback
import com.veltatix.edit.view.DrawRect
import com.veltatix.plugin.core.NsEngine
import com.veltatix.view.VeltatixImageView
import com.veltatix.view.TouchEventListener
import com.veltatix.view.VideoView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * 多图编辑平台视图代理。
 * 统一装配 MethodChannel/EventChannel，并根据图片列表创建页面布局。
 */
class VeltatixImagesPlatformView(
    val context: Context,
    val viewId: Int,
    messenger: BinaryMessenger,
    val filePaths: MutableList<String>,
    private val bottomPadding: Float,
    val viewMap: MutableMap<String, Any>,
    private val playProgressCallback: ((Long) -> Unit)?
) : PlatformView,
    MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler,
    DrawRect.OnTouchListener,
    VideoView.VideoCaptionTextEditListener,
    VideoView.VideoFragmentListener,
    TouchEventListener {

    private val methodHandler = VeltatixViewMethodHandler()
    private val methodChannel: MethodChannel
    private val eventChannel: EventChannel
    /**
     * This stays null until Dart listens on the event channel. Events sent before then, or after a
     * cancel, are dropped.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * One map is shared: every event clears and refills it before sending, and it is also passed
     * to handlers that fill it with results.
     */
    private var eventData = mutableMapOf<String, Any?>()

    private var layoutController: VeltatixImagesLayoutController? = null
    private var musicController: ImageMusicController? = null

    /**
     * This is set only by the page-selection callback, so it stays null until the first selection.
     * Handlers may therefore receive null.
     */
    public var selectedImageView : VeltatixImageView? = null
        private set

    init {
        // This is paired with releaseStreamContext in dispose.
        NsEngine.acquireStreamContext()
        // The viewId suffix keeps the channels of several views from colliding.
        methodChannel = MethodChannel(messenger, "com.ralderex.veltatix_live_window_images_view.methodName_" + viewId)
        methodChannel.setMethodCallHandler(this)
        eventChannel = EventChannel(messenger, "com.ralderex.veltatix_live_window_images_view.eventName_" + viewId)
        eventChannel.setStreamHandler(this)
        layoutController = VeltatixImagesLayoutController().apply {
            createView(context, viewId, filePaths, bottomPadding, this@VeltatixImagesPlatformView) { pos, view ->
                selectedImageView = view
                selectedImageView?.setDrawRectOnTouchListener(this@VeltatixImagesPlatformView)
                selectedImageView?.setCaptionTextEditListener(this@VeltatixImagesPlatformView)
                selectedImageView?.setTouchEventListener(this@VeltatixImagesPlatformView)
                selectedImageView?.setVideoListener(this@VeltatixImagesPlatformView)
                "select pos=$pos".logx()

                notifyPageChanged(pos)
            }
        }
        layoutController?.apply {
            // This is sent right after createView, so Dart learns that the pages exist.
            methodChannel.invokeMethod("layoutSubviewsFinish", null)
        }
        // The music's playback reaches Dart as the pages' does.
        musicController = ImageMusicController(context, object : NsPlaybackCallback {
            override fun onPlaybackEOF(timeline: NvsTimeline?) = playBackEOF(timeline)
            override fun onPlaybackStopped(timeline: NvsTimeline?) = playStopped(timeline)
            override fun onPlaybackTimelinePosition(timeline: NvsTimeline?, stamp: Long) = playbackTimelinePosition(timeline, stamp)
            override fun onPlaybackPreloadingCompletion(timeline: NvsTimeline?) {}
        })
    }

    private fun notifyPageChanged(pos: Int) {
        methodChannel.invokeMethod("onPageChanged", mapOf("page" to pos))
    }

    /**
     * Handlers are detached first, so no Dart call or stream request arrives during teardown. The
     * viewMap entry is keyed by the last file path, and filePaths.last() throws
     * NoSuchElementException if the list is empty.
     */
    override fun dispose() {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        destroyLayout()
        viewMap.remove(filePaths.last())
        NsEngine.releaseStreamContext()
        musicController?.release()
    }

    override fun getView(): View {
        // The controller is always assigned in init, so this returns the pager created there.
        return layoutController?.getView()!!
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        "channel=${call.method}|method=${call.method}|arguments=${call.arguments}".logx()
        // Every branch, including an unknown method, answers result exactly once. An unknown
        // method gets notImplemented.
        when (call.method) {
            "changePageVisibility" -> methodHandler.handleSetVisible(selectedImageView, call, result)
            "getCurrentVideoFx" -> methodHandler.handleGetVideoFxInfo(selectedImageView, eventData, call, result)
            "addAnimatedStickerPackageId" -> methodHandler.handleAddAnimatedSticker(selectedImageView, call, result)
            "selectVideoFxPackageId" -> methodHandler.handleInsertFx(selectedImageView, eventData, call, result)

            "removeAllVideoFx" ->
                removeAllVideoFx(call, result)
            "setAudioTrackVolumeGain" -> setAudioTrackVolumeGain(musicController, call, result)
            "compileImagesTimeline" -> compileImagesTimeline(call, result)
            "resumeTimelineCompiling" ->  methodHandler.handleResumeCompiling(selectedImageView, call, result)
            "pauseTimelineCompiling" ->  methodHandler.handlePauseCompiling(selectedImageView, call, result)
            "isPlayback" -> methodHandler.handleIsPlaying(selectedImageView, call, result)

            "seekTimeline" -> methodHandler.handleSeek(selectedImageView, call, result)
            "adjustCurrentVideoFxIntensity" -> methodHandler.handleSetFilterIntensity(selectedImageView, call, result)

            "changeClipFilePath" ->
                changeClipFilePath(call, result)
            "playTimeline", "playTimelineStartTime" -> playTimelineAt(musicController, call, result)
            "stopTimeline" ->
                stopTimeline(musicController, call, result)
            "isTimelineEdit" ->
                isTimelineEdit(call, result)
            "addCaption" -> methodHandler.handleAddCaption(selectedImageView, call, result)
            "modifyCaptionText" -> methodHandler.handleUpdateCaptionText(selectedImageView, call, result)
            "modifyCaptionTextColor" -> methodHandler.handleSetCaptionColor(selectedImageView, call, result)
            "modifyCaptionFontFamily" -> methodHandler.handleSetCaptionFont(selectedImageView, call, result)
            "getCurrentCaptionFontFamily" -> methodHandler.handleGetCaptionFont(selectedImageView, call, result)
            "dissmissEditInput" -> methodHandler.handleSetAddCaption(selectedImageView, call, result)
            "deleteSelectCaptionOrSticker" -> methodHandler.handleDeleteSelected(selectedImageView, call, result)
            "getCaptionTextAlignment" -> methodHandler.handleGetCaptionTextAlignment(selectedImageView, eventData, call, result)
            "setCaptionTextAlignment" -> methodHandler.handleSetCaptionTextAlignment(selectedImageView, call, result)
            "grabImageFromTimeline" -> methodHandler.handleGrabImageAtTimestamp(selectedImageView, call, result)
            "grabImageFromTimelineCurrentPosition" -> methodHandler.handleGrabCurrentImage(selectedImageView, call, result)
            "changeClipTrimInPoint" -> methodHandler.handleTrimVideoClip(selectedImageView, call, result)
            "showItemsSelectBox" -> methodHandler.handleShowDrawRect(selectedImageView, call, result)
            "clearItemsSelectBox" -> methodHandler.handleHideDrawRect(selectedImageView, call, result)

            "resetHasChangedImagesClips" ->
                resetHasChangedImagesClips(call, result)
            "addAudioClip" ->
                addAudioClip(musicController, call, result)
            "removeCurrentAudioClip" ->
                removeCurrentAudioClip(musicController, call, result)
            "setAudioClipLoop" ->
                setAudioClipLoop(musicController, call, result)
            "changeAudioClipTrimInPoint" ->
                changeAudioClipTrimInPoint(musicController, call, result)
            else -> {
                result.notImplemented()
            }
        }
    }

    private fun isTimelineEdit(call: MethodCall, result: MethodChannel.Result) {
        // The value is null only when there is no layout controller. It is sent to Dart as is.
        val edited = layoutController?.hasEditedImages()
        "isTimelineEdit: $edited".logx()
        result.success(edited)
    }

    private fun changeClipFilePath(call: MethodCall, result: MethodChannel.Result) {
        val filePath: String? = call.argument<String?>("filePath")
        // A missing filePath is ignored, but the call still reports success.
        filePath?.also { layoutController?.dispatchImageClick(it) }
        result.success(true)
    }

    private fun compileImagesTimeline(call: MethodCall, result: MethodChannel.Result) {
        // Paths are appended as progress arrives. Each progress call is posted to the pager's
        // thread, so the list fills in page order.
        val outPaths = ArrayList<String>()
        layoutController?.apply {
            // This throws if the external cache directory is unavailable.
            saveAllBitmapToFile(VeltaTixSdk.getSdkContext().externalCacheDir!!, musicController) { p, bitmapPath, musicPath ->
                if (bitmapPath.isNotEmpty()) {
                    outPaths.add(bitmapPath)
                }
                // Progress 100 is reached on the last page when there is no audio, or at the end
                // of the audio export (50 + 100 * 50 / 100). In the first case musicPath is empty.
                // In the second case outPaths already holds every page.
                if (p == 100) {
                    "saveAllBitmapToFile p=$p".logx()
                    methodChannel.invokeMethod("compileTimelineFinished", mapOf("outPaths" to outPaths, "audioPath" to musicPath))
                }
                eventData.clear()
                // Every update, the final one included, is also streamed as a double.
                eventData["progress"] = p.toDouble()
                eventSink?.success(eventData)
            }
        }
        // This answers right away while saving continues in the background, so completion is
        // signalled only by compileTimelineFinished.
        result.success(true)
    }

    private fun removeAllVideoFx(call: MethodCall, result: MethodChannel.Result) {
        layoutController?.removeAllVideoFx()
        result.success(true)
    }

    private fun addAudioClip(controller: ImageMusicController?, call: MethodCall, result: MethodChannel.Result) {
        val filePath = call.argument<String?>("filePath")
        controller?.replaceAudioClip(filePath)
        result.success(true)
    }

    private fun removeCurrentAudioClip(controller: ImageMusicController?, call: MethodCall, result: MethodChannel.Result) {
        controller?.clearAudioClips()
        result.success(true)
    }

    private fun setAudioClipLoop(controller: ImageMusicController?, call: MethodCall, result: MethodChannel.Result) {
        val loop = call.argument<Boolean?>("loop")
        // A missing or null loop argument turns looping off.
        controller?.setClipLoop(loop == true)
        result.success(true)
    }

    private fun changeAudioClipTrimInPoint(controller: ImageMusicController?, call: MethodCall, result: MethodChannel.Result) {
        val trimIn = call.argument<Int?>("trimIn")
        val trimOut = call.argument<Int?>("trimOut")
        // Trim points are applied only when both arrive. The call succeeds either way.
        if (trimIn != null && trimOut != null) {
            controller?.changeAudioClipTrimPoints(trimIn, trimOut)
        }
        result.success(true)
    }

    private fun destroyLayout() {
        layoutController?.destroy()
    }

    private fun resetHasChangedImagesClips(call: MethodCall, result: MethodChannel.Result) {
        val newImages = call.argument<MutableList<String>?>("filePaths")
        newImages?.also {
            layoutController?.updateImages(it)
        }
        result.success(true)
    }

    private fun playTimelineAt(controller: ImageMusicController?, call: MethodCall, result: MethodChannel.Result) {
        // Dart numbers may arrive as Int or Long, so any Number is converted. A missing startTime
        // means 0.
        val start = call.argument<Number?>("startTime") ?: 0L
        val startTime = (start as? Long) ?: start.toLong()

        controller?.playTimeline(startTime)
        result.success(true)
    }

    private fun stopTimeline(controller: ImageMusicController?, call: MethodCall, result: MethodChannel.Result) {
        controller?.stop()
        result.success(true)
    }

    private fun setAudioTrackVolumeGain(controller: ImageMusicController?, call: MethodCall, result: MethodChannel.Result) {
        val leftVolumeGain = call.argument<Double?>("leftVolumeGain")
        val rightVolumeGain = call.argument<Double?>("rightVolumeGain")
        // The gain is applied only when both channels are given. It is narrowed from Double to
        // Float.
        if (rightVolumeGain != null && leftVolumeGain != null) {
            controller?.setVolumeGain(leftVolumeGain.toFloat(), rightVolumeGain.toFloat())
        }
        result.success(true)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        // Only the latest listener receives events.
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        // The stream is closed before the sink is dropped, so later events are discarded.
        eventSink?.endOfStream()
        eventSink = null
    }

    override fun onTouchDown(point: PointF?) {
    }

    override fun onTouchUp(point: PointF?) {
        // Of the touch callbacks, only touch-up and move reach Dart. The others are empty.
        methodChannel.invokeMethod("touchesEnded", null)
    }

    override fun onDrag(prePoint: PointF?, nowPoint: PointF?) {
    }

    override fun playBackEOF(timeline: NvsTimeline?) {
        methodChannel.invokeMethod("didPlaybackEOF", null)
    }

    override fun onScale(scaleX: Float, anchor: PointF?, scaleY: Float) {
    }

    override fun onDel() {
    }

    override fun onMoveStateChanged(moving: Boolean) {
    }

    override fun onScaleStateChanged(scaling: Boolean) {
    }

    /**
     * The current caption text, or an empty string, goes to Dart, and then the selected page's
     * playback is paused while the text is edited.
     */
    override fun onCaptionTextEdit() {
        val captionText = selectedImageView?.getCaptionText()
        eventData.clear()
        eventData["captionText"] = captionText ?: ""
        methodChannel.invokeMethod("tapCaption", eventData)
        selectedImageView?.setPlaybackPaused(true)
    }

    override fun onTouchMove(point: PointF?) {
        eventData.clear()
        // Coordinates are converted from pixels to dp, and a null point counts as (0, 0).
        eventData["pointX"] = ScreenUtils.pxToDp(VeltaTixSdk.getSdkContext(), point?.x ?: 0f).toDouble()
        eventData["pointY"] = ScreenUtils.pxToDp(VeltaTixSdk.getSdkContext(), point?.y ?: 0f).toDouble()
        "onDrag: ${point?.x} ${point?.y} $eventSink".logx()
        eventSink?.success(eventData)
    }

    override fun playbackTimelinePosition(timeline: NvsTimeline?, stamp: Long) {
        eventData.clear()
        // Without a timeline, the duration falls back to the current stamp.
        eventData["duration"] = timeline?.duration ?: stamp
        eventData["position"] = stamp
        eventSink?.success(eventData)
        // The audio wave view follows the playback.
        playProgressCallback?.invoke(stamp)
    }

    override fun onAlignClick() {
    }

    override fun streamingEngineStateChanged(state: Int) {
    }

    override fun onPinch(scaleX: Float, scaleY: Float, focus: PointF?) {
    }

    override fun onBeyondDrawRectClick() {
    }

    /**
     * Both the music controller's and the pages' stop callbacks end here.
     */
    override fun playStopped(timeline: NvsTimeline?) {
        // 播放停止时触发
        methodChannel.invokeMethod("didPlaybackStopped", null)
    }

}
