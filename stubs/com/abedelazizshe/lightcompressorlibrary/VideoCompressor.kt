// Stand-in for LightCompressor (com.abedelazizshe.lightcompressorlibrary; the library is not served), with the
// members FlutterVideoInfoPlugin calls. No codec runs here: each input is copied to its output file in
// 1 MiB chunks, with start and progress on the worker thread, success and failure on the main thread, and
// cancel on the thread that cancels.
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.StorageConfiguration
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

enum class VideoQuality { MEDIUM }

/** Callbacks of one run, by input index. */
interface CompressionListener {
    /** Percent 0-100. */
    fun onProgress(index: Int, percent: Float)

    fun onCancelled(index: Int)

    fun onStart(index: Int)

    fun onSuccess(index: Int, size: Long, path: String?)

    fun onFailure(index: Int, failureMessage: String)
}

object VideoCompressor {
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "VideoCompressor").apply { isDaemon = true } }
    private val mainHandler = Handler(Looper.getMainLooper())
    private var job: Future<Void>? = null

    /**
     * Compresses [uris] one after another on the worker thread, each into the file [storage] gives for
     * its name in [configuration]. Cancelling the returned task stops the run.
     */
    fun start(
        context: Context,
        uris: List<Uri>,
        isStreamable: Boolean,
        storage: StorageConfiguration,
        configuration: Configuration,
        listener: CompressionListener,
    ): Future<Void> {
        // The input being worked on; it moves on when that input's success or failure is reported.
        var index = 0
        val task = object : FutureTask<Void>({
            while (index < uris.size) {
                val input = File(uris[index].path!!)
                val output = storage.createFileToSave(context, input, configuration.videoNames[index], true)
                if (!copy(index, input, output, listener) { index++ }) break
            }
        }, null) {
            override fun done() {
                if (isCancelled) synchronized(VideoCompressor) { if (index < uris.size) listener.onCancelled(index) }
            }
        }
        job = task
        worker.execute(task)
        return task
    }

    /** Stops the running compression. */
    fun cancel() {
        job?.cancel(true)
    }

    /**
     * Runs [report] unless the run is cancelled. Under the lock, so that nothing is reported after the cancel
     * (cancel interrupts the worker before it reports).
     */
    private fun reported(report: () -> Unit): Boolean = synchronized(this) {
        val cancelled = Thread.currentThread().isInterrupted
        if (!cancelled) report()
        !cancelled
    }

    /** Returns false when the run was cancelled; the partial output is then removed. */
    private fun copy(index: Int, input: File, output: File, listener: CompressionListener, next: () -> Unit): Boolean {
        if (!reported { listener.onStart(index) }) return false
        try {
            val total = input.length()
            var written = 0L
            FileInputStream(input).use { from ->
                FileOutputStream(output).use { to ->
                    val buffer = ByteArray(1 shl 20)
                    while (true) {
                        val n = from.read(buffer)
                        if (n < 0) break
                        to.write(buffer, 0, n)
                        written += n
                        if (!reported { listener.onProgress(index, written * 100f / total) }) break
                    }
                }
            }
            val size = output.length()
            if (reported { next(); mainHandler.post { listener.onSuccess(index, size, output.path) } }) return true
        } catch (e: IOException) {
            if (reported { next(); mainHandler.post { listener.onFailure(index, e.toString()) } }) return true
        }
        output.delete()
        return false
    }
}
