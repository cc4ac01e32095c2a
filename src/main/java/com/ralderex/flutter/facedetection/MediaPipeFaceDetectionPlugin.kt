/*
 * Bridges a Flutter method channel to MediaPipe face detection and replies either with detections
 * as a JSON string or with a yes/no for faces. The plugin is its own LifecycleOwner, so detections
 * run as coroutines in lifecycleScope and are tied to the engine attachment. Both calls read the
 * image bytes and an optional timeout, then go through detectOrNull. A null result becomes a
 * DETECTION_ERROR reply. FaceDetectionUtils does the detection itself and the conversion to a map.
 */
package com.ralderex.flutter.facedetection

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.mediapipe.solutions.facedetection.FaceDetectionResult
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaPipeFaceDetectionPlugin : FlutterPlugin, MethodCallHandler, LifecycleOwner {

    private lateinit var channel: MethodChannel
    private lateinit var applicationContext: Context

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Moves from CREATED on attach to DESTROYED on detach; reaching DESTROYED cancels every
     * coroutine launched in lifecycleScope.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val gson = Gson()

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel =
                MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_mediapipe_face_detection")
        channel.setMethodCallHandler(this)
        applicationContext = flutterPluginBinding.applicationContext
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The state is set before the handler is removed, so pending detections are cancelled
        // rather than left to reply to a detached channel.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        val method = call.method

        // runCatching only covers work done before launch returns; the coroutine body catches its
        // own failures.
        runCatching {
            when (method) {
                "detectFaces" -> {
                    val imageBytes = call.argument<ByteArray>("imageBytes")
                    // Read as Number because the Dart side may send an Integer or a Long; a
                    // missing value falls back to 5000 ms, while 3000 becomes 3000L.
                    val timeoutMs = call.argument<Number>("timeoutMs")?.toLong() ?: 5000L
                    lifecycleScope.launch {
                        val detectionResult = detectOrNull(imageBytes, timeoutMs)
                        if (detectionResult == null) {
                            // A missing imageBytes argument also ends here, because the resulting
                            // null-assertion failure is turned into null inside detectOrNull.
                            result.error("DETECTION_ERROR", "Detection faces failed", "")
                        } else {
                            val data = FaceDetectionUtils.toDetectionMap(detectionResult)
                            val resultData = gson.toJson(data)
                            result.success(resultData)
                        }
                    }
                }
                "hasFaces" -> {
                    val imageBytes = call.argument<ByteArray>("imageBytes")
                    val timeoutMs = call.argument<Number>("timeoutMs")?.toLong() ?: 5000L
                    lifecycleScope.launch {
                        val detectionResult = detectOrNull(imageBytes, timeoutMs)
                        if (detectionResult == null) {
                            result.error("DETECTION_ERROR", "Detection faces failed", "")
                        } else {
                            // True as soon as one detection carries location data; an empty
                            // detection list gives false.
                            val hasFaces = detectionResult.multiFaceDetections().any { it.hasLocationData() }
                            result.success(hasFaces)
                        }
                    }
                }
                else -> {
                    result.notImplemented()
                }
            }
        }.onFailure { throwable ->
            result.error("FACE_DETECTION_PLUGIN", "handle $method failed", throwable)
        }
    }

    /**
     * Detection runs on IO and the reply on the main thread. A timeout or a failed detection gives
     * null; a detach cancels the call with no reply.
     */
    private suspend fun detectOrNull(imageBytes: ByteArray?, timeoutMs: Long): FaceDetectionResult? {
        val detectionResult = runCatching { withContext(Dispatchers.IO) { FaceDetectionUtils.detectFacesWithTimeout(applicationContext, imageBytes!!, timeoutMs) } }.getOrNull()
        // runCatching also swallows CancellationException, so this rethrows it when the scope was
        // cancelled during detection, and the caller never replies.
        currentCoroutineContext().ensureActive()
        return detectionResult
    }
}
