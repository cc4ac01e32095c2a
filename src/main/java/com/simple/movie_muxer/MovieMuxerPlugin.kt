/*
 * Serves the "movie_muxer" Flutter method channel, whose one handled call, mergeVideoWithAnim,
 * draws an SVGA or VAP animation over a video with Mp4Composer and writes the result to a new mp4
 * in the app cache. The activity binding is set and cleared by the ActivityAware callbacks. It
 * supplies the context for the cache directory and the SVGA filter, so calls made while no
 * activity is attached are rejected. Each merge runs asynchronously after start(), and the
 * composer listener posts the Dart reply to the main thread on completion, cancel or failure. For
 * SVGA, each written video time is passed to the filter so the animation frame follows the video.
 */
package com.simple.movie_muxer

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.daasuu.mp4compose.FillMode
import com.daasuu.mp4compose.composer.Mp4Composer
import com.simple.media.SvgaFilter
import com.simple.media.VapFilter
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MovieMuxerPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Assigned in onAttachedToEngine, which must run before onDetachedFromEngine reads it.
     */
    private lateinit var channel: MethodChannel
    /**
     * Null until an activity attaches and after it detaches for good. It is kept across a
     * configuration change and replaced on reattach.
     */
    var activityBinding: ActivityPluginBinding? = null
    // The composer calls its listener on its own thread; replies go to Dart from the main thread.
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returns cacheDir/gift_moment/GiftMoment_yyyyMMdd_HHmmss.mp4 and creates the folder first if
     * needed. The timestamp has one-second resolution, so two calls within the same second get the
     * same path. Needs activityBinding to be non-null.
     */
    fun getFilePath(): String {
        val context: Context = activityBinding!!.activity
        val cacheDir = context.cacheDir
        try {
            val filePath = File(cacheDir.path + "/gift_moment")
            if (!filePath.exists()) {
                filePath.mkdirs()
            }
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            return "$filePath/GiftMoment_$timeStamp.mp4"
        } catch (e: IOException) {
            return cacheDir.path + "/GiftMoment.mp4"
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "movie_muxer")
        channel.setMethodCallHandler(this)
    }

    /**
     * Only mergeVideoWithAnim is handled and every other method gets notImplemented. A missing
     * activity, or a null or empty videoPath or animPath, replies with the same "ParamsError"
     * error. animType must be present.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "mergeVideoWithAnim") {
            val videoPath: String? = call.argument("videoPath")
            val animPath: String? = call.argument("animPath")
            val animType: Int? = call.argument("animType")
            if (activityBinding?.activity != null) {
                if (videoPath.isNullOrEmpty() || animPath.isNullOrEmpty()) {
                    result.error("Fail", "ParamsError", null)
                } else {
                    onMergeVideoWithAnim(videoPath, animPath, animType!!, result)
                }
            } else {
                result.error("Fail", "ParamsError", null)
            }
        } else {
            result.notImplemented()
        }
    }

    /**
     * Returns as soon as composing starts, and result is answered later from a listener callback.
     * Only animType 1 and 2 start a composer.
     */
    fun onMergeVideoWithAnim(
        videoPath: String,
        animPath: String,
        animType: Int,
        result: Result,
    ) {
        println("onMergeVideoWithAnim: $videoPath, $animPath, $animType")
        // 1 = SVGA animation, 2 = VAP animation
        when(animType) {
            1 -> {
                val filePath = getFilePath()
                // The application context is passed rather than the activity.
                val svgaFilter = SvgaFilter(activityBinding!!.activity.applicationContext, animPath)
                Mp4Composer(videoPath, filePath).apply {
                    // Scales the video to fit the output without cropping and keeps its aspect
                    // ratio.
                    fillMode(FillMode.PRESERVE_ASPECT_FIT)
                    filter(svgaFilter)
                    listener(object : Mp4Composer.Listener {
                        override fun onProgress(progress: Double) {
                            println("onProgress = $progress");
                        }
                        // Called on the composer's thread while frames are written.
                        override fun onCurrentWrittenVideoTime(timeUs: Long) {
                            println("onCurrentWrittenVideoTime = $timeUs");
                            // The SVGA frame shown follows the video time (µs).
                            svgaFilter.setTimeUs(timeUs)
                        }
                        override fun onCompleted() {
                            // filePath is the same path the composer was created with, so Dart
                            // receives the written file's location.
                            mainHandler.post { result.success(filePath) }
                        }
                        override fun onCanceled() {
                            mainHandler.post { result.error("Cancel", "onCanceled", null) }
                        }
                        override fun onFailed(exception: Exception) {
                            mainHandler.post { result.error("Fail", "onFailed", null) }
                        }
                    })
                    start()
                }
            }
            2 -> {
                val filePath = getFilePath()
                // Unlike the SVGA branch, the VAP filter gets only the animation path, and written
                // video times are only logged.
                Mp4Composer(videoPath, filePath).apply {
                    fillMode(FillMode.PRESERVE_ASPECT_FIT)
                    filter(VapFilter(animPath))
                    listener(object : Mp4Composer.Listener {
                        override fun onProgress(progress: Double) {
                            println("onProgress = $progress");
                        }
                        override fun onCurrentWrittenVideoTime(timeUs: Long) {
                            println("onCurrentWrittenVideoTime = $timeUs");
                        }
                        override fun onCompleted() {
                            mainHandler.post { result.success(filePath) }
                        }
                        override fun onCanceled() {
                            mainHandler.post { result.error("Cancel", "onCanceled", null) }
                        }
                        override fun onFailed(exception: Exception) {
                            mainHandler.post { result.error("Fail", "onFailed", null) }
                        }
                    })
                    start()
                }
            }
            else -> {
                // Any animType other than 1 or 2 is answered at once and no file path is created.
                result.error("ParamsError", "Unspported Anim Type", null)
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
    }

    /**
     * Leaves activityBinding as it is, so calls during a configuration change still find the old
     * activity.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activityBinding = binding
    }

    override fun onDetachedFromActivity() {
        // Calls without an activity are rejected from here on.
        activityBinding = null
    }

    companion object

}
