/*
 * Hosts a native video crop strip as a Flutter platform view and reports the user's drags back to
 * Dart. Creation arguments supply the trim range, the file path and an optional view_attrs map of
 * styling. Each falls back to a default when it is missing or unparseable. The constructed view's
 * drag callback becomes a method-channel call, so the Dart side learns when a drag starts or ends
 * and at what time. The channel handlers are registered in init and cleared in dispose. The event
 * channel only keeps its sink and emits nothing, and every incoming method call is answered as not
 * implemented.
 */
package com.veltatix.plugin.view.template_time_line

import android.content.Context
import android.view.View
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class NsTimeLineLiveCropPlatformView(
    context: Context,
    messenger: BinaryMessenger,
    viewId: Int,
    args: Map<String, Any>,
) : PlatformView, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Both channel names end with viewId, so each view instance talks on its own pair of channels.
     */
    private val methodChannel =
        MethodChannel(messenger, "com.ralderex.veltatix_template_video_clip_view.methodName_$viewId")
    private val eventChannel =
        EventChannel(messenger, "com.ralderex.veltatix_template_video_clip_view.eventName_$viewId")
    /**
     * Set by onListen and cleared by onCancel; nothing in this class sends events through it.
     */
    private var eventSink: EventChannel.EventSink? = null

    // 0: 停止拖动, 1: 开始拖动
    private val dragListener: (dragState: Int, time: Double) -> Unit = { dragState, time ->
        when (dragState) {
            // State 0 maps to the "Ended" call and 1 to the "Started" call, and any other value is
            // ignored. The time is truncated to a whole number, so 2500000.9 is sent as 2500000.
            0 -> {
                methodChannel.invokeMethod(
                    "videoClipCropViewDragScrollEnded",
                    mapOf("timestamp" to time.toLong())
                )
            }

            1 -> {
                methodChannel.invokeMethod(
                    "videoClipCropViewDragScrollStarted",
                    mapOf("timestamp" to time.toLong())
                )
            }
        }
    }

    /**
     * Assigned by initView during init, so it is set before Flutter can call getView.
     */
    private lateinit var videoView: NsTimeLineLiveCropView

    /**
     * This block comes after the dragListener declaration, so that lambda is already initialised
     * when initView passes it to the view.
     */
    init {
        initView(context, viewId, args)
        registerHandlers()
    }


    /**
     * Falls back to the default only when the key is absent or maps to null.
     */
    private fun getObjectArg(args: Map<String, Any>, key: String, defaultArg: Any?): Any? {
        return args[key] ?: defaultArg
    }

    private fun getIntArg(args: Map<String, Any>, key: String, defaultArg: Int): Int {
        // Accepts a Number or a numeric String, so 40.7 becomes 40 and "40" becomes 40. A
        // non-numeric string such as "abc", or a missing key, yields the default.
        return (args[key] as? Number)?.toInt() ?: (args[key] as? String)?.toIntOrNull() ?: defaultArg
    }

    private fun getLongArg(args: Map<String, Any>, key: String, defaultArg: Long): Long {
        return (args[key] as? Number)?.toLong() ?: (args[key] as? String)?.toLongOrNull() ?: defaultArg
    }

    private fun getFloatArg(args: Map<String, Any>, key: String, defaultArg: Float): Float =
        (args[key] as? Number)?.toFloat() ?: (args[key] as? String)?.toFloatOrNull() ?: defaultArg

    private fun initView(context: Context, viewId: Int, args: Map<String, Any>) {
        // Both default to 0; the crop view then raises the resulting duration to its one-second
        // minimum.
        val trimInArg = getLongArg(args, "trimIn", 0)
        val trimOutArg = getLongArg(args, "trimOut", 0)
        // If filePath is present but is not a String, this cast throws.
        val filePathArg = getObjectArg(args, "filePath", "") as String
        // When view_attrs is absent, the empty map sends every style value below to its default.
        val viewAttrs =
            getObjectArg(args, "view_attrs", emptyMap<String, Any>()) as Map<String, Any>
        val dimWidthArg = getIntArg(viewAttrs, "dimWidth", 40)
        // The colour defaults are ARGB values; the hex literals exceed Int range, so toInt() keeps
        // their bit pattern.
        val dimColorArg = getIntArg(viewAttrs, "dimColor", 0x99000000.toInt())
        val overlayMarginArg = getIntArg(viewAttrs, "overlay_margin", 32)
        val overlayColorArg = getIntArg(viewAttrs, "overlayColor", 0xFFFFE500.toInt())
        val overlayRadiusArg = getFloatArg(viewAttrs, "overlayRadius", 8f)
        val holoVMarginArg = getFloatArg(viewAttrs, "holoVMargin", 4f)
        val holoHMarginArg = getFloatArg(viewAttrs, "holoHMargin", 12f)

        videoView = NsTimeLineLiveCropView(
            context,
            filePathArg, trimInArg, trimOutArg,
            dimWidthArg,
            dimColorArg,
            overlayMarginArg,
            overlayColorArg,
            overlayRadiusArg,
            holoVMarginArg,
            holoHMarginArg
        ).apply {
            id = viewId
            setOnDragStateChangedListener(dragListener)
        }
    }

    override fun getView(): View = videoView

    /**
     * Only the channel handlers are detached here; the view's own listener and watcher are cleared
     * when it leaves the window.
     */
    override fun dispose() {
        unregisterHandlers()
    }

    private fun registerHandlers() {
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
    }

    private fun unregisterHandlers() {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        this.eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        // The Dart side is told the stream ended before the sink is dropped.
        eventSink?.endOfStream()
        eventSink = null
    }

    // The view takes no method calls; it only sends.
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }

    companion object

}
