/*
 * Runs MediaPipe face detection on one encoded image and turns the result into plain maps.
 * detectFacesAsync builds a fresh static-image detector per call and bridges its result and error
 * listeners into a suspending call. It closes the detector on success, error, send failure or
 * cancellation. detectFacesWithTimeout puts a time limit on that call. toDetectionMap reads the
 * detections and the input bitmap size, so it needs a result whose input bitmap is still readable.
 */
package com.ralderex.flutter.facedetection

import android.content.Context
import com.google.mediapipe.solutions.facedetection.FaceDetection
import com.google.mediapipe.solutions.facedetection.FaceDetectionOptions
import com.google.mediapipe.solutions.facedetection.FaceDetectionResult
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

object FaceDetectionUtils {
    /**
     * Suspends until the detector's first result or error; each call builds and disposes of its
     * own detector, so no state carries over between calls.
     */
    suspend fun detectFacesAsync(
        context: Context,
        bitmapBytes: ByteArray
    ): FaceDetectionResult {
        return suspendCancellableCoroutine { continuation ->
            val faceDetection = FaceDetection(
                context,
                FaceDetectionOptions.builder()
                    .setStaticImageMode(true)
                    .setModelSelection(0) // short-range
                    .setMinDetectionConfidence(0.5f) // min detection confidence
                    .build()
            )

            faceDetection.setResultListener { result ->
                // The input image is released when this listener returns: read it now, so the
                // result keeps it for toDetectionMap.
                result.inputBitmap()
                // Logs the first face's nose tip in pixel units; with no faces it returns before
                // indexing.
                logNoseTipCoordinates(result,0, true)
                // Resuming a continuation that has already completed or been cancelled would
                // throw, so every path checks isActive first.
                if (continuation.isActive) {
                    continuation.resumeWith(Result.success(result))
                }
                // The detector serves only this one call, so it is closed once the result has been
                // handed on.
                faceDetection.close()
            }

            faceDetection.setErrorListener { message, _ ->
                if (continuation.isActive) {
                    continuation.resumeWith(Result.failure(RuntimeException(message)))
                }
                faceDetection.close()
            }

            try {
                // Decoding or sending failures become the call's exception instead of leaving the
                // coroutine suspended with no listener to resume it.
                faceDetection.send(BitmapUtils.bytesToBitmap(bitmapBytes))
            } catch (e: Exception) {
                if (continuation.isActive) {
                    continuation.resumeWith(Result.failure(e))
                }
                faceDetection.close()
            }
            // On cancellation, including a timeout from detectFacesWithTimeout, the detector is
            // closed even if no listener ever fired.
            continuation.invokeOnCancellation {
                // Clean up if coroutine is cancelled
                faceDetection.close()
            }
        }
    }

    /**
     * Example: with timeoutMillis 2000 and no result within two seconds,
     * TimeoutCancellationException is thrown and the inner call is cancelled.
     */
    suspend fun detectFacesWithTimeout(
        context: Context,
        bitmapBytes: ByteArray,
        timeoutMillis: Long
    ): FaceDetectionResult {
        return withTimeout(timeoutMillis.milliseconds) {
            detectFacesAsync(context, bitmapBytes)
        }
    }

    fun toDetectionMap(result: FaceDetectionResult): Map<String, Any?> {
        val modelDetections = mutableListOf<Map<String, Any?>>()
        // Detections without location data are skipped, so face_detections can hold fewer entries
        // than the result has faces.
        result.multiFaceDetections().filter { it.hasLocationData() }.forEach { rawDetection ->
            val detectionMap = mutableMapOf<String, Any?>()
            rawDetection.locationData.let {
            val keypointsList = mutableListOf<Map<String, Any?>>()
                it.relativeKeypointsList.forEach { kp ->
                    keypointsList.add(
                        mapOf(
                            "x" to kp.x,
                            "y" to kp.y,
                            "score" to kp.score,
                            "keypointLabel" to kp.keypointLabel
                        )
                    )
                }
                detectionMap["relative_keypoints"] = keypointsList

                // relative_bounding_box is added only when present, while relative_keypoints is
                // always set and may be an empty list.
                if (it.hasRelativeBoundingBox()) {
                    detectionMap["relative_bounding_box"] = mapOf(
                        "x_min" to it.relativeBoundingBox.xmin,
                        "y_min" to it.relativeBoundingBox.ymin,
                        "width" to it.relativeBoundingBox.width,
                        "height" to it.relativeBoundingBox.height
                    )
                }
            }
            modelDetections.add(detectionMap)
        }

        return mapOf(
            "face_detections" to modelDetections,
            "input_width" to result.inputBitmap().getWidth(),
            "input_height" to result.inputBitmap().getHeight()
        )
    }

    fun logNoseTipCoordinates(
        result: FaceDetectionResult,
        faceDetectionIndex: Int,
        isImageMode: Boolean
    ) {
        // faceDetectionIndex must also be below the number of detections, or the list access
        // throws.
        if (result.multiFaceDetections().isEmpty()) {
            return
        }
        val imageWidth = result.inputBitmap().getWidth()
        val imageHeight = result.inputBitmap().getHeight()
        // For Face Detection, the nose tip index is 2.
        val noseTip = result
            .multiFaceDetections()[faceDetectionIndex]
            .locationData
            .getRelativeKeypoints(2)
        // If not in image mode, the coordinates are normalized to [0.0, 1.0], based on the
        // actual image size.
        if (isImageMode) {
            // Relative keypoints are scaled by the bitmap size: x of 0.25 on a 640-pixel-wide
            // image gives 160.
            String.format("FaceDetection nose tip coordinates (pixel values): x=%f, y=%f", noseTip.x * imageWidth, noseTip.y * imageHeight)
        } else {
            String.format("FaceDetection nose tip normalized coordinates (value range: [0, 1]): x=%f, y=%f", noseTip.x, noseTip.y)
        }
    }
}
