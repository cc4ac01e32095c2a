/*
 * Compresses videos and reports a video's codec over a method channel, and pushes compression
 * progress from 0.0 to 1.0 on an event channel. compressVideo reads the source's MIME type and
 * bitrate through readVideoInfo and skips small AVC files. It caps the bitrate and then starts
 * LightCompressor, which writes into an app-specific external directory. Compressor callbacks are
 * posted to the main thread before they reply or emit progress. Only one task is tracked: starting
 * a compression or calling cancelCompressing cancels the previous one.
 */
package com.ralderex.flutter_video_info

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.StorageConfiguration
import com.abedelazizshe.lightcompressorlibrary.config.VideoResizer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.concurrent.Future

class FlutterVideoInfoPlugin : FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler {
    private var methodChannel: MethodChannel? = null
    private var eventChannel: EventChannel? = null
    /**
     * Set only while a Dart listener is subscribed; while it is null, updateProgress drops values.
     */
    private var eventSink: EventChannel.EventSink? = null

    var mContext: Context? = null
    /**
     * Handle of the latest compression, kept so that the next start or a cancel can stop it.
     */
    var currentTask: Future<Void>? = null

    private val videoCompressDir = "video_compress"

    private val dateFormat = SimpleDateFormat("yyyyMMdd_hhmmss")

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        mContext = flutterPluginBinding.applicationContext
        methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_video_info")
        methodChannel?.setMethodCallHandler(this)
        eventChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "flutter_video_info_stream")
        eventChannel?.setStreamHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel?.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)
    }

    /**
     * Compressor callbacks can arrive off the main thread, but channel replies and events must be
     * sent on it, so every listener callback posts through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when {
            call.method == "compressVideo" -> compressVideo(call, result)
            call.method == "cancelCompressing" -> cancelCompressing(call, result)
            call.method == "getVideoCodec" -> {
                // The argument is the bare path string; the reply is the video track's MIME type,
                // or an empty string when no video track was found or the file could not be read.
                val path = call.arguments as String

                val videoField = readVideoInfo(path)
                val mimeType = videoField.mimeType
                result.success(mimeType)
            }

            else -> result.notImplemented()
        }
    }

    private fun cancelCompressing(call: MethodCall, result: MethodChannel.Result) {
        // Stops both the tracked future and the library's own work, then replies at once; the
        // pending compressVideo result is answered later by onCancelled.
        cancelCurrentTask()
        VideoCompressor.cancel()
        result.success("Cancel Success")
    }

    private fun compressVideo(call: MethodCall, result: MethodChannel.Result) {
        val filePath = call.arguments as String
        val compressDir = getCompressDirPath()
        // An empty path means no external files directory exists or it could not be created;
        // replying null tells Dart that no compressed file was produced.
        if (compressDir.isEmpty()) {
            result.success(null)
            return
        }
        val srcFile = File(filePath)
        if (!srcFile.exists()) {
            result.success(null)
            return
        }
        val fileSize = srcFile.length()
        val videoField = readVideoInfo(filePath)
        val mimeType = videoField.mimeType
        val fileBitrate: Long = videoField.bitRate

        // H.264 files under 10 MiB (10,485,760 bytes) are returned as null so the caller keeps the
        // original; for example, an 8 MB HEVC file is still compressed.
        if (mimeType == MediaFormat.MIMETYPE_VIDEO_AVC && fileSize < 10 * 1024 * 1024) {
            result.success(null)
            return
        }
        this.cancelCurrentTask()
        // Converts bits per second to megabits: 800,000 gives 0.8, and 4,000,000 is capped to 1.5.
        // An unknown bitrate of 0 becomes null below.
        var videoBitrate = fileBitrate / 1e6f
        if (fileBitrate > 1.5 * 1000_000) {
            videoBitrate = 1.5f
        }
        val bitRate = if (videoBitrate <= 0) null else videoBitrate

        // Clears a leftover file named like the "compress" output name passed in the
        // configuration, so the new output does not collide with it.
        val tmpFile = File(compressDir + File.separator + "compress")
        if (tmpFile.exists()) {
            tmpFile.delete()
        }

        currentTask = VideoCompressor.start(
            mContext!!,
            listOf(Uri.fromFile(File(filePath))),
            true,
            object : StorageConfiguration {
                // Output always goes into compressDir under the given file name; videoFile and
                // shouldSave are not consulted.
                override fun createFileToSave(
                    context: Context,
                    videoFile: File,
                    fileName: String,
                    shouldSave: Boolean
                ): File {
                    return File(compressDir + File.separator + fileName)
                }
            },
            Configuration(
                VideoQuality.MEDIUM,
                false,
                bitRate,
                false,
                VideoResizer.limitSize(960.0, 960.0),
                listOf("compress"),
            ),
            object : CompressionListener {
                override fun onStart(index: Int) {
                }

                override fun onProgress(index: Int, percent: Float) {
                    mainHandler.post {
                        // The library reports 0 to 100; Dart receives a fraction, so 45 becomes
                        // 0.45.
                        updateProgress((percent / 100.0f).toDouble())
                    }
                }

                override fun onCancelled(index: Int) {
                    mainHandler.post {
                        // Cancellation and failure both reply null, the same as a skipped file, so
                        // Dart cannot tell these outcomes apart.
                        result.success(null)
                    }
                }

                override fun onFailure(index: Int, failureMessage: String) {
                    mainHandler.post {
                        result.success(null)
                    }
                }

                override fun onSuccess(index: Int, size: Long, path: String?) {
                    mainHandler.post {
                        // Sends a final 1.0 before the output path, so listeners see completion
                        // even if the last reported percent was below 100.
                        updateProgress(1.0)
                        result.success(path)
                    }
                }
            }
        )
    }

    private fun cancelCurrentTask() {
        currentTask?.let {
            // Interrupts the running task; the field is cleared so a later call does not cancel it
            // again.
            it.cancel(true)
            currentTask = null
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    fun updateProgress(progress: Double) {
        eventSink?.success(progress)
    }

    /**
     * ensureCompressDir creates the directory first; this returns the absolute path of that same
     * directory, or "" when creation fails.
     */
    private fun getCompressDirPath(): String {
        if (!this.ensureCompressDir()) {
            return ""
        }
        val parentDir = mContext!!.getExternalFilesDir(null)
        if (parentDir != null) {
            val compressDir = File(parentDir, videoCompressDir)
            return compressDir.absolutePath
        }
        return ""
    }

    fun readVideoInfo(path: String): VideoField {
        val videoField = VideoField()
        var mediaExtractor: MediaExtractor? = null
        var mediaMetadataRetriever: MediaMetadataRetriever? = null
        var fileIs: FileInputStream? = null
        try {
            // A single descriptor is shared by the extractor and the retriever; the stream is
            // closed only after both are released in finally.
            fileIs = FileInputStream(path)
            mediaExtractor = MediaExtractor()
            mediaExtractor.setDataSource(fileIs.fd)
            mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(fileIs.fd)

            val trackCount = mediaExtractor.trackCount

            var video: MediaFormat? = null
            var audio: MediaFormat? = null
            for (i in 0 until trackCount) {
                val format: MediaFormat = mediaExtractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                // When several tracks share a type, the last one wins for both the MIME type and
                // the format.
                if (mime?.startsWith("video/") == true) {
                    videoField.mimeType = mime
                    video = format
                } else if (mime?.startsWith("audio/") == true) {
                    audio = format
                }
            }

            if (video != null && video.containsKey(MediaFormat.KEY_BIT_RATE)) {
                videoField.bitRate = video.getInteger(MediaFormat.KEY_BIT_RATE).toLong()
            } else {
                // No bitrate on the video track: estimate it from the container bitrate
                try {
                    val audioRate = if (audio != null) {
                        if (audio.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            audio.getInteger(MediaFormat.KEY_BIT_RATE).toLong()
                        } else {
                            // An audio track with no declared rate is assumed to use 128,000 bps.
                            128000L
                        }
                    } else {
                        0L
                    }

                    // Missing metadata throws NullPointerException, which the outer catch absorbs,
                    // leaving bitRate at 0; a non-numeric value is caught just below with the same
                    // result.
                    val fileBitrate =
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)!!
                            .toInt().toLong()

                    // With 128,000 bps of audio: a 2,000,000 container gives 1,872,000, a 300,000
                    // container gives 240,000, and 200,000 is kept as is; with no audio, any
                    // positive rate is kept whole.
                    if (fileBitrate > audioRate * 3) {
                        videoField.bitRate = fileBitrate - audioRate
                    } else if (fileBitrate > audioRate * 2) {
                        videoField.bitRate = (fileBitrate * 0.8).toLong()
                    } else {
                        videoField.bitRate = fileBitrate
                    }
                } catch (e: NumberFormatException) {
                }
            }

        } catch (e: Exception) {

        } finally {
            // Each release has its own try, so one failure does not stop the other resources from
            // being freed.
            try {
                mediaExtractor?.release()
            } catch (e: Exception) {
            }
            try {
                mediaMetadataRetriever?.release()
            } catch (e: Exception) {
            }
            try {
                fileIs?.close()
            } catch (e: Exception) {
            }
        }
        return videoField
    }

    private fun ensureCompressDir(): Boolean {
        val parentDir = mContext!!.getExternalFilesDir(null)
        if (parentDir == null) {
            return false
        }
        val compressDir = File(parentDir, videoCompressDir)
        if (!compressDir.exists()) {
            // If mkdirs fails, getCompressDirPath returns "" and compressVideo replies null.
            return compressDir.mkdirs()
        } else {
            return true
        }
    }
}
