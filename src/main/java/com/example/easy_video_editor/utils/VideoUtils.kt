/*
 * Each editing operation runs three suspending steps in a fixed order: a processing call for the
 * input on the IO dispatcher, creation of an output file from the context on the IO dispatcher,
 * then an apply call on the main dispatcher whose value becomes the result. Because withContext
 * suspends until its block finishes, each step completes before the next begins, and the caller
 * resumes only after the apply step. Cropping adds a measurement step and turns the target ratio
 * into two scale factors. Metadata and thumbnail requests run only on the IO dispatcher.
 */
package com.example.easy_video_editor.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import androidx.media3.common.util.UnstableApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The class carries the Media3 opt-in annotation for unstable APIs, so code that uses it must opt
 * in as well.
 */
@UnstableApi
class VideoUtils {
    /**
     * All operations live in the companion object, so they are called on the class without an
     * instance, and no fields hold state between calls.
     */
    companion object {
        // Hàm lấy metadata video
        suspend fun getVideoMetadata(context: Context, inputPath: String): Map<String, Any> = withContext(Dispatchers.IO) {
            getVideoMetadataFrom(inputPath)
        }

        // Hàm cắt video
        suspend fun trimVideo(context: Context, inputPath: String, startMs: Long, endMs: Long): String? {
            withContext(Dispatchers.IO) {
                trimVideoProcess(startMs, endMs, inputPath)
            }

            // Tạo file đầu ra
            val outputFile = withContext(Dispatchers.IO) {
                trimVideoOutputFile(context)
            }

            // The apply step runs on the main dispatcher, and its nullable result is returned
            // unchanged.
            return withContext(Dispatchers.Main) {
                trimVideoApply(inputPath, startMs, endMs, context, outputFile)
            }
        }

        // Hàm merge nhiều video
        suspend fun mergeVideos(context: Context, inputPaths: List<String>): String? {
            withContext(Dispatchers.IO) {
                mergeVideosProcess(inputPaths)
            }

            // Tạo file đầu ra
            val outputFile = withContext(Dispatchers.IO) {
                mergeVideosOutputFile(context)
            }

            return withContext(Dispatchers.Main) {
                mergeVideosApply(inputPaths, context, outputFile)
            }
        }

        // Hàm re-size video
        suspend fun compressVideo(context: Context, inputPath: String, targetHeight: Int = 720, resolutionScale: Float = 0.5f): String? {
            withContext(Dispatchers.IO) {
                compressVideoProcess(inputPath, resolutionScale, targetHeight)
            }

            //Tạo file đầu ra
            val outputFile = withContext(Dispatchers.IO) {
                compressVideoOutputFile(context)
            }

            return withContext(Dispatchers.Main) {
                compressVideoApply(inputPath, targetHeight, context, outputFile)
            }
        }

        // Hàm Crop video
        suspend fun cropVideo(context: Context, inputPath: String, targetRatio: String): String? {
            withContext(Dispatchers.IO) {
                cropVideoProcess(inputPath, targetRatio)
            }

            //Tạo file đầu ra
            val outputFile = withContext(Dispatchers.IO) {
                cropVideoOutputFile(context)
            }

            //Đo kích thước video đầu vào.
            val retriever = MediaMetadataRetriever()
            // The measurement runs on the IO dispatcher with the retriever created just above, and
            // yields a pair that is split into width and height.
            val (width, height) = withContext(Dispatchers.IO) {
                cropVideoMeasure(retriever, inputPath)
            }
            // targetRatio must have the form "W:H". For example, "16:9" splits into 16f and 9f,
            // giving a targetAspect of about 1.78. Without a colon, ratioParts[1] throws
            // IndexOutOfBoundsException, and a non-numeric part makes toFloat throw
            // NumberFormatException.
            val ratioParts = targetRatio.split(":").map { it.toFloat() }
            val targetAspect = ratioParts[0] / ratioParts[1]
            val currentAspect = width / height
            // The wider aspect is divided by the narrower one, so the chosen factor is at least 1
            // when both aspects are positive. A square input with a 16:9 target gives scaleX ≈
            // 1.78 and scaleY 1, while a 2:1 input gives scaleX 1 and scaleY 2 / 1.78 ≈ 1.125.
            val (scaleX, scaleY) = if (currentAspect > targetAspect) 1f to (currentAspect / targetAspect)
            else (targetAspect / currentAspect) to 1f

            return withContext(Dispatchers.Main) {
                cropVideoApply(inputPath, scaleX, scaleY, context, outputFile)
            }
        }

        // Hàm tách audio
        suspend fun extractAudio(context: Context, inputPath: String): String? {
            withContext(Dispatchers.IO) {
                extractAudioProcess(inputPath)
            }

            val outputFile = withContext(Dispatchers.IO) {
                extractAudioOutputFile(context)
            }

            return withContext(Dispatchers.Main) {
                extractAudioApply(inputPath, context, outputFile)
            }
        }

        // Hàm xoay video
        suspend fun rotateVideo(context: Context, inputPath: String, rotation: Float): String? {
            withContext(Dispatchers.IO) {
                rotateVideoProcess(inputPath, rotation)
            }

            val outputFile= withContext(Dispatchers.IO) {
                rotateVideoOutputFile(context)
            }

            return withContext(Dispatchers.Main) {
                rotateVideoApply(inputPath, rotation, context, outputFile)
            }
        }

        // Hàm điều chỉnh tốc độ video
        suspend fun adjustVideoSpeed(context: Context, inputPath: String, speed: Float): String? {
            withContext(Dispatchers.IO) {
                adjustVideoSpeedProcess(inputPath, speed)
            }

            val outputFile= withContext(Dispatchers.IO) {
                adjustVideoSpeedOutputFile(context)
            }
            return withContext(Dispatchers.Main) {
                adjustVideoSpeedApply(inputPath, speed, context, outputFile)
            }
        }

        // Hàm xóa âm thanh
        suspend fun removeAudioFromVideo(context: Context, inputPath: String): String? {
            withContext(Dispatchers.IO) {
                removeAudioProcess(inputPath)
            }

            //Tạo file đầu ra
            val outputFile = withContext(Dispatchers.IO) {
                removeAudioOutputFile(context)
            }

            return withContext(Dispatchers.Main) {
                removeAudioApply(inputPath, context, outputFile)
            }
        }

        // Hàm lấy thumbnail
        suspend fun generateThumbnail(context: Context, inputPath: String, timeMs: Long, width: Int?, height: Int?, quality: Int): ByteArray {
            // Thumbnail extraction runs wholly on the IO dispatcher. Width and height may be null
            // and are passed through unchanged, along with the quality, the time in milliseconds
            // and the context.
            return withContext(Dispatchers.IO) {
                generateThumbnailFrame(inputPath, timeMs, quality, width, height,context)
            }
        }
    }
}
