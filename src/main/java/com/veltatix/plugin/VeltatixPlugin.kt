/*
 * Exposes a native video SDK to Flutter over the method channel "veltatix" and pushes asynchronous
 * status over the event channel "veltatix_event". Attaching to the engine initialises NsEngine,
 * hooks up both channels and registers six platform view factories, several of which share
 * viewParams and the audio-wave seek callback. onMethodCall answers simple calls itself, but four
 * calls first run prepareSdk and reach onMethodCallFinally only after the SDK reports it has
 * finished. prepareSdk turns SDK progress, error and ready into events, and watermark progress
 * goes through the same sink. Events are delivered only while Dart listens, between onListen and
 * onCancel.
 */
package com.veltatix.plugin

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsVideoFrameRetriever
import com.veltatix.VeltaTixSdk
import com.veltatix.net.custom.SimpleDownListener
import com.veltatix.net.model.Progress
import com.veltatix.plugin.core.NsEngine
import com.veltatix.plugin.view.VeltatixAudioWaveViewFactory
import com.veltatix.plugin.view.VeltatixImagesFactory
import com.veltatix.plugin.view.VeltatixTimelineEditorFactory
import com.veltatix.plugin.view.VeltatixVideoViewFactory
import com.veltatix.plugin.view.WaterMarkController
import com.veltatix.plugin.view.template_time_line.NsTimeLineLiveBridge
import com.veltatix.plugin.view.template_time_line.NsTimeLineLiveCropFactory
import com.veltatix.plugin.view.template_time_line.NsTimeLineLiveFactory
import com.veltatix.plugin.view.template_time_line.NsTimelineUtils
import com.veltatix.utils.Util
import com.veltatix.utils.asset.NvAssetManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.platform.PlatformViewRegistry
import java.io.File
import java.util.UUID

class VeltatixPlugin: FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler {
    // / The MethodChannel that will the communication between Flutter and native Android
    // /
    // / This local reference serves to register the plugin with the Flutter Engine and unregister it
    // / when the Flutter Engine is detached from the Activity
    private lateinit var channel : MethodChannel
    private var eventChannel: EventChannel? = null
    /**
     * Set by onListen and cleared by onCancel; every send uses a safe call, so events raised while
     * nobody listens are dropped.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * The application context from onAttachedToEngine; while it is null, the SDK-gated calls start
     * no work.
     */
    private var context: Context? = null
    /**
     * Built in onAttachedToEngine and handed to the video and images view factories, so their
     * playback position moves the audio wave view.
     */
    private var audioWaveSeekCallback: ((timestamp: Long) -> Unit)? = null
    /**
     * A single map reused for every SDK status event and never cleared, so after a progress event
     * the later sdk_ready or sdk_error events still carry the last "progress" value.
     */
    private val eventData: MutableMap<String, Any> = LinkedHashMap()
    /**
     * Shared by the video, timeline editor, images and audio wave factories; the two template
     * timeline factories do not receive it.
     */
    val viewParams: MutableMap<String, Any> = LinkedHashMap()
    /**
     * Bound to the main looper and passed to WaterMarkController.addWatermark along with the
     * progress and completion callbacks.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        NsEngine.init(flutterPluginBinding.applicationContext)

        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "veltatix")
        channel.setMethodCallHandler(this)

        eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "veltatix_event")
        eventChannel?.setStreamHandler(this)

        // 注册 PlatformView
        val audioWaveViewFactory = VeltatixAudioWaveViewFactory(flutterPluginBinding.binaryMessenger,viewParams)
        // The lambda captures this particular audio wave factory, and it must exist before the
        // video and images factories are built because they take it as a constructor argument.
        this.audioWaveSeekCallback = {timestamp -> seekAudioWaveView(audioWaveViewFactory, timestamp)}
        val registry: PlatformViewRegistry = flutterPluginBinding.platformViewRegistry
        registry.registerViewFactory(VeltatixVideoViewFactory.viewType, VeltatixVideoViewFactory(flutterPluginBinding.binaryMessenger,viewParams,this.audioWaveSeekCallback))
        registry.registerViewFactory(VeltatixTimelineEditorFactory.viewType, VeltatixTimelineEditorFactory(flutterPluginBinding.binaryMessenger,viewParams))
        registry.registerViewFactory(VeltatixImagesFactory.viewType, VeltatixImagesFactory(flutterPluginBinding.binaryMessenger,viewParams,this.audioWaveSeekCallback))
        registry.registerViewFactory(VeltatixAudioWaveViewFactory.viewType, audioWaveViewFactory)
        // These two view types are literal strings, unlike the factories above that expose a
        // viewType constant.
        registry.registerViewFactory("veltatix_template_timeLine_edit_live_view", NsTimeLineLiveFactory(flutterPluginBinding.binaryMessenger))
        registry.registerViewFactory("veltatix_template_video_clip_view", NsTimeLineLiveCropFactory(flutterPluginBinding.binaryMessenger))
    }


    /**
     * Closing the stream from the native side as well keeps later sends from reaching a sink Dart
     * no longer reads.
     */
    override fun onCancel(arguments: Any?) {
        eventSink?.endOfStream()
        eventSink = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the method handler is removed; the event channel's stream handler and the
        // registered view factories are left in place.
        channel.setMethodCallHandler(null)
    }

    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
        this.eventSink = eventSink
    }

    /**
     * "prepareSdk" answers null at once without waiting for preparation, while the SDK outcome
     * arrives as events. The two download-path calls are answered directly, and the four calls
     * wrapped in SimpleDownListener reply only after preparation finishes, or with an error if it
     * fails.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "prepareSdk" -> { prepareSdk(null); result.success(null) }
            "disposeSdk" -> { result.success(null) }
            "getVeltaTixFilterDownloadPath" -> run { onMethodCallFinally(call, result); }
            "getVeltaTixAnimatedStickerDownloadPath" -> run { onMethodCallFinally(call, result); }
            "unzipVeltaTixResourceFile" -> {
                context?.also {
                    // super.onFinish runs before the real work so the base listener sees
                    // completion first; onError replies with an error and never calls
                    // onMethodCallFinally.
                    prepareSdk(object : SimpleDownListener("unzipVeltaTixResourceFile") {
                        override fun onFinish(file: File?, progress: Progress?) {
                            super.onFinish(file, progress)
                            onMethodCallFinally(call, result)
                        }

                        override fun onError(progress: Progress) {
                            result.error("VeltatixPlugin", "prepareSdk failed", null)
                        }
                    })
                }
            }
            "getAVFileInfo" -> {
                context?.also {
                    prepareSdk(object : SimpleDownListener("getAVFileInfo") {
                        override fun onFinish(file: File?, progress: Progress?) {
                            super.onFinish(file, progress)
                            onMethodCallFinally(call, result)
                        }

                        override fun onError(progress: Progress) {
                            result.error("VeltatixPlugin", "prepareSdk failed", null)
                        }
                    })
                }
            }
            "initVeltatixResDir" -> {
                // A missing "resDir" argument stores an empty base directory rather than leaving
                // the previous value.
                val baseDir = call.argument<String>("resDir") ?: ""
                NsTimelineUtils.baseDir = baseDir
                result.success(null)
            }
            "grabImageFromVideoFile" -> {
                context?.also {
                    prepareSdk(object : SimpleDownListener("grabImageFromVideoFile") {
                        override fun onFinish(file: File?, progress: Progress?) {
                            super.onFinish(file, progress)
                            onMethodCallFinally(call, result)
                        }

                        override fun onError(progress: Progress) {
                            result.error("VeltatixPlugin", "prepareSdk failed", null)
                        }
                    })
                }
            }

            "downloadPostAddWatermark" -> {
                context?.also {
                    prepareSdk(object : SimpleDownListener("downloadPostAddWatermark") {
                        override fun onFinish(file: File?, progress: Progress?) {
                            super.onFinish(file, progress)
                            onMethodCallFinally(call, result)
                        }

                        override fun onError(progress: Progress) {
                            result.error("VeltatixPlugin", "prepareSdk failed", null)
                        }
                    })
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Does the real work for each method once any needed SDK preparation is done, and replies
     * exactly once on each branch shown.
     */
    fun onMethodCallFinally(call: MethodCall, result: Result) {
        when (call.method) {
            "getVeltaTixFilterDownloadPath" -> run { result.success(NvAssetManager.getInstance().getDownloadPath(2)); }
            "getVeltaTixAnimatedStickerDownloadPath" -> run { result.success(NvAssetManager.getInstance().getDownloadPath(4)); }
            "unzipVeltaTixResourceFile" -> {
                val assetType = call.argument<Int>("assetType")
                val filePath = call.argument<String>("filePath")
                // The asset id is the file name without its extension, so "/cache/abc.zip" looks
                // up id "abc"; the reply is true only when the SDK finds an asset of that type and
                // id. A missing "assetType" throws at the !!.
                val assetId = File(filePath).nameWithoutExtension
                val ret = VeltaTixSdk.getAsset(assetType!!, assetId) != null
                result.success(ret)
            }
            "getAVFileInfo" -> {
                val filePath = call.argument<String>("filePath")
                // An empty or missing path and an unreadable file both reply with an empty map
                // rather than an error, so Dart must check for keys.
                if (filePath.isNullOrEmpty()) {
                    result.success(emptyMap<String, Any?>())
                    return
                }

                val avFileInfo = NvsStreamingContext.getAVInfoFromFile(filePath, 0)
                if (avFileInfo == null) {
                    result.success(emptyMap<String, Any?>())
                    return
                }
                // Only the first video stream (index 0) supplies rotation, width and height.
                val videoRotation = avFileInfo.getVideoStreamRotation(0)
                val videoDimension = avFileInfo.getVideoStreamDimension(0)

                result.success(mapOf(
                        "duration" to avFileInfo.duration,
                        "fileType" to avFileInfo.avFileType,
                        "width" to videoDimension.width,
                        "height" to videoDimension.height,
                        "videoRotation" to videoRotation
                ))
            }
            "grabImageFromVideoFile" -> {
                var engine: NvsStreamingContext? = null
                var frameRetriever: NvsVideoFrameRetriever? = null
                try {
                    val filePath = call.argument<String>("filePath") ?: ""
                    // The requested timestamp is shifted forward by one, so a request for 2000000
                    // reads the frame at 2000001.
                    val timestamp = with(NsTimeLineLiveBridge) { call.getLongArgument("timestamp") } + 1
                    // Defaults to a 360-pixel frame height; toInt truncates, so 360.7 becomes 360.
                    val videoFrameHeight = call.argument<Double>("videoFrameHeight") ?: 360.0
                    // Acquire and release are paired through the finally block, and release runs
                    // only when acquire returned, so a failed acquire does not release a context
                    // it never held.
                    engine = NsEngine.acquireStreamContext()
                    frameRetriever = engine.createVideoFrameRetriever(filePath)
                    val bitmap = frameRetriever.getFrameAtTimeWithCustomVideoFrameHeight(timestamp, videoFrameHeight.toInt())
                    // The UUID keeps repeated grabs of the same timestamp from overwriting each
                    // other in the external cache directory.
                    val fileName = "ms_template_${UUID.randomUUID().toString()}_$timestamp.jpg"
                    var savePath = File(context!!.externalCacheDir, fileName).absolutePath
                    val ret = Util.saveBitmap(bitmap, savePath)
                    // A failed save still replies with success, carrying an empty path instead of
                    // an error.
                    if (!ret) {
                        savePath = ""
                    }
                    result.success(savePath)
                } catch (e: Exception) {
                    result.error("VeltatixPlugin", "grabImageFromVideoFile failed, ${e.message}", null)
                }  finally {
                    frameRetriever?.release()
                    if (engine != null) NsEngine.releaseStreamContext()
                }
            }
            "downloadPostAddWatermark" -> {
                // All three arguments are required, and any missing or empty one replies with an
                // error before any watermark work starts.
                val filePath = call.argument<String>("filePath")//原文件路径
                val endImage = call.argument<String>("endImage")
                val userId = call.argument<String>("userId")//用户ID
                if(filePath.isNullOrEmpty() || endImage.isNullOrEmpty() || userId.isNullOrEmpty()) {
                    result.error("VeltatixPlugin", "downloadPostAddWatermark needs filePath, endImage and userId", null)
                    return
                }
                // The result is not answered here; replySavePath answers it later from the
                // completion callback.
                context?.also {
                    // Progress goes out as events on veltatix_event, and only the final save path
                    // answers the method call.
                    WaterMarkController.addWatermark(it, filePath, endImage, userId,
                            { progress, savePath -> postWatermarkProgress(this, progress, savePath) },
                            { savePath -> replySavePath(result, savePath) }, mainHandler)
                }

            }
            else -> result.notImplemented()
        }
    }


    /**
     * Wraps VeltaTixSdk.prepareSdk so each SDK callback first becomes an event on the sink and is
     * then forwarded to the optional caller listener, which is null for the plain "prepareSdk"
     * call.
     */
    fun prepareSdk(listener: SimpleDownListener?) {
        // Before attach there is no context, so no preparation starts and the listener is never
        // called.
        context?.also {
            VeltaTixSdk.prepareSdk(it, object : SimpleDownListener("VeltatixPlugin") {
                override fun onProgress(progress: Progress) {
                    eventData["type"] = "sdk_progress"
                    // The fraction is sent as reported by Progress, with no scaling to a
                    // percentage.
                    eventData["progress"] = progress.fraction
                    eventSink?.success(eventData)
                    listener?.onProgress(progress)
                }

                override fun onError(progress: Progress) {
                    eventData["type"] = "sdk_error"
                    eventSink?.success(eventData)
                    listener?.onError(progress)
                }

                override fun onFinish(file: File?, progress: Progress?) {
                    eventData["type"] = "sdk_ready"
                    eventSink?.success(eventData)
                    listener?.onFinish(file, progress)
                }
            })
        }
    }

    companion object {
        /**
         * Forwards a playback timestamp from the video or images view to the audio wave factory's
         * updatePlaybackProgress.
         */
        fun seekAudioWaveView(audioWaveViewFactory: VeltatixAudioWaveViewFactory, timestamp: Long) {
            audioWaveViewFactory.updatePlaybackProgress(timestamp)
        }
        /**
         * Builds a fresh map for each update, unlike eventData, and converts the integer progress
         * to a double so Dart receives one numeric type; the update is dropped when no listener is
         * attached.
         */
        fun postWatermarkProgress(veltatixPlugin: VeltatixPlugin, progress: Int, savePath: String) {
            var eventData: Map<String, Any?> = mapOf("type" to "downloadPostAddWatermarkProgress", "progress" to progress.toDouble())
            veltatixPlugin.eventSink?.success(eventData)
        }
        /**
         * Completes the pending downloadPostAddWatermark call with the path handed over by the
         * watermark completion callback.
         */
        fun replySavePath(result: Result, savePath: String) {
            result.success(savePath)
        }
    }
}
