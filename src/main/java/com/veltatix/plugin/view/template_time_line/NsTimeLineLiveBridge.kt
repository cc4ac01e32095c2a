/*
 * Connects one timeline platform view to Flutter through a method channel and an event channel
 * that belong to that view alone. Incoming method calls are decoded with the numeric-argument
 * helpers and passed on to the NsTimeLineLiveController. The playback and compile callbacks that
 * register() hands to the controller send results back: positions stream through the event sink,
 * while end-of-playback, stop and finished-compile notices go out as method invocations.
 * register() must run before calls arrive, and unregister() detaches both channels and the
 * callbacks. The compile output path is the only state shared between the compileTimeline call and
 * the compile callback.
 */
package com.veltatix.plugin.view.template_time_line

import android.content.Context

import com.meicam.sdk.NvsTimeline
import com.veltatix.callbacks.NsCompileCallback
import com.veltatix.callbacks.NsPlaybackCallback
import com.veltatix.utils.Util

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class NsTimeLineLiveBridge(
    viewId: Int,
    messenger: BinaryMessenger,
    private val controller: NsTimeLineLiveController,
    private val scope: CoroutineScope,
    private val context: Context
) : MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Both channel names end with viewId, so each view instance gets its own pair and calls for
     * one view never reach another.
     */
    private val methodChannel = MethodChannel(messenger, "com.ralderex.veltatix_template_timeLine_edit_live_view.methodName_$viewId")
    private val eventChannel = EventChannel(messenger, "com.ralderex.veltatix_template_timeLine_edit_live_view.eventName_$viewId")
    /**
     * Set by onListen and cleared by onCancel; while it is null, position updates are dropped.
     */
    private var eventSink: EventChannel.EventSink? = null

    private val playCallback = object : NsPlaybackCallback {
        override fun onPlaybackTimelinePosition(timeline: NvsTimeline?, stamp: Long) {
            // Sends a map such as position 2000000 and duration 5000000 on each position tick; a
            // null timeline reports duration 0.
            eventSink?.success(
                mapOf(
                    "position" to stamp,
                    "duration" to (timeline?.duration ?: 0L)
                )
            )
        }

        override fun onPlaybackEOF(timeline: NvsTimeline?) {
            methodChannel.invokeMethod("didPlaybackEOF", null)
        }

        override fun onPlaybackStopped(timeline: NvsTimeline?) {
            methodChannel.invokeMethod("didPlaybackStopped", null)
        }

        override fun onPlaybackPreloadingCompletion(timeline: NvsTimeline?) {

        }
    }

    /**
     * Written by the compileTimeline call just before compiling starts and read back by the
     * compile callback, so it holds the path of the most recent request.
     */
    private var outputPath = ""
    private val compileCallback = object : NsCompileCallback {
        override fun onCompileProgress(timeline: NvsTimeline?, progress: Int) {

        }

        override fun onCompileFailed(timeline: NvsTimeline?) {

        }

        override fun onCompileFinished(timeline: NvsTimeline?) {

        }

        override fun onCompileCompleted(timeline: NvsTimeline?, isTimeoutCanceled: Boolean) {

        }

        // Of the compile callbacks, only this overload reports to Flutter, and only when retCode
        // is 0; other codes send nothing.
        override fun onCompileCompleted(timeline: NvsTimeline?, isTimeoutCanceled: Boolean, retCode: Int, errMsg: String?, progressRatio: Int) {
            if (retCode == 0) {
                methodChannel.invokeMethod("compileTimelineFinished", mapOf("outPath" to outputPath))
            }
        }
    }

    /**
     * Must be called before Flutter sends calls; it makes this object the handler for both
     * channels and gives the controller the two callback objects.
     */
    fun register() {
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)

        controller.setPlayCallback(playCallback)
        controller.setCompileCallback(compileCallback)
    }

    /**
     * Clears the controller callbacks first and then the channel handlers, undoing register.
     */
    fun unregister() {
        controller.setCompileCallback(null)
        controller.setPlayCallback(null)

        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        // Closes the stream for the listener before the sink reference is dropped.
        eventSink?.endOfStream()
        eventSink = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "playTimeline" -> {
                controller.startPlay()
                result.success(null)
            }

            "stopTimeline" -> {
                controller.stopPlay()
                result.success(null)
            }

            "createTemplateTimeline" -> {
                // Missing integer arguments become 0 and missing strings become empty, so absent
                // keys never make the call fail.
                val groupType = call.getIntArgument("groupType")
                val templateType = call.getIntArgument("templateType")
                val templateName = call.argument<String>("templateName").orEmpty()
                val filePath = call.argument<String>("filePath").orEmpty()
                val timelineData = NsTimelineUtils.createTemplateTimeline(
                    groupType = groupType,
                    categoryValue = templateType,
                    templateName = templateName,
                    filePath = filePath
                )
                val nvsTimeline = controller.createTimeline(timelineData)
                // Each clip map takes its duration field from the clip's position value, and
                // volume is always 0.0.
                val clipInfos = timelineData.clipInfoList.map {
                    mapOf(
                        "duration" to it.position,
                        "inPoint" to it.inPoint,
                        "volume" to 0.0
                    )
                }
                result.success(
                    mapOf(
                        "clips" to clipInfos,
                        "duration" to nvsTimeline.duration,
                    )
                )
            }

            "grabImageFromTimeline" -> {
                val timestamp = call.getLongArgument("timestamp")
                // The reply is sent later from the coroutine, so onMethodCall returns before the
                // frame is saved.
                scope.launch {
                    // Grabbing the frame and writing the JPEG both run on the IO dispatcher; an
                    // empty string is returned when saving fails.
                    val path = withContext(Dispatchers.IO) {
                        val bitmap = controller.grabFrame(timestamp)
                        // The millisecond timestamp in the name keeps successive grabs from
                        // overwriting each other.
                        val filePath = File(context.externalCacheDir, "ms_template_${System.currentTimeMillis()}.jpg").absolutePath
                        if (Util.saveBitmap(bitmap, filePath)) {
                            filePath
                        } else ""
                    }
                    result.success(path)
                }
            }

            "playTimelineStartTime" -> {
                // A missing startTime becomes -1, the same value as the controller's parameter
                // default.
                val startTime = call.getLongArgument("startTime", -1L)
                controller.startPlay(startTime = startTime)
                result.success(null)
            }

            "playTimelineStartTimeAndEndTime" -> {
                val startTime = call.getLongArgument("startTime", -1L)
                val endTime = call.getLongArgument("endTime", -1L)
                controller.startPlay(startTime = startTime, endTime = endTime)
                result.success(null)
            }

            "seekTimeline" -> {
                val startTime = call.getLongArgument("startTime")
                controller.seekTo(startTime)
                result.success(null)
            }

            "compileTimeline" -> {
                // Output goes to a timestamped MP4 in the external cache, and the path is stored
                // before compiling starts so compileCallback can report it.
                val filePath = File(context.externalCacheDir, "ms_template_output_${System.currentTimeMillis()}.mp4").absolutePath
                outputPath = filePath
                controller.compileTimeline(filePath)
                // Success here only means compiling was started; completion arrives later through
                // compileTimelineFinished.
                result.success(null)
            }

            "pauseTimelineCompiling" -> {
                // An exception from the controller is returned to Flutter as an error instead of
                // escaping the handler.
                try {
                    val isSucceeded = controller.pauseCompiling()
                    result.success(isSucceeded)
                } catch (e: Exception) {
                    result.error("NsTimelineLiveBridge", "pauseTimelineCompiling failed, ${e.message}", null)
                }
            }

            "resumeTimelineCompiling" -> {
                try {
                    val isSucceeded = controller.resumeCompiling()
                    result.success(isSucceeded)
                } catch (e: Exception) {
                    result.error("NsTimelineLiveBridge", "resumeTimelineCompiling failed, ${e.message}", null)
                }
            }

            "changeClipIndexWithTrimIn" -> {
                val index = call.getIntArgument("clipIndex")
                val filePath = call.argument<String>("filePath").orEmpty()
                val trimIn = call.getLongArgument("trimIn")
                controller.changeClipWithTrimIn(index, filePath, trimIn)
                result.success(null)
            }

            "setClipIndexWithVolumeGain" -> {
                val clipIndex = call.getIntArgument("clipIndex")
                val leftVolumeGain = call.getFloatArgument("leftVolumeGain")
                val rightVolumeGain = call.getFloatArgument("rightVolumeGain")
                controller.setClipVolumeGain(clipIndex, leftVolumeGain, rightVolumeGain)
                result.success(null)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    companion object {
        /**
         * Accepting any Number covers the standard codec delivering integers that fit in 32 bits
         * as Int and larger ones as Long; for example, a timestamp of 1500 arrives as Int and
         * becomes 1500L, and a missing key yields the default.
         */
        fun MethodCall.getIntArgument(key: String, defaultValue: Int = 0) = argument<Number>(key)?.toInt() ?: defaultValue
        fun MethodCall.getLongArgument(key: String, defaultValue: Long = 0L) = argument<Number>(key)?.toLong() ?: defaultValue
        fun MethodCall.getFloatArgument(key: String, defaultValue: Float = 0f) = argument<Number>(key)?.toFloat() ?: defaultValue
    }
}
