// Stand-in for LightCompressor's config classes (com.abedelazizshe.lightcompressorlibrary.config; the library is
// not served), with the members FlutterVideoInfoPlugin calls.
package com.abedelazizshe.lightcompressorlibrary.config

import android.content.Context
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import java.io.File

/** Settings of one compression run; [videoNames] name the output files, one per input. */
class Configuration(
    val quality: VideoQuality,
    val isMinBitrateCheckEnabled: Boolean,
    val videoBitrateInMbps: Float?,
    val disableAudio: Boolean,
    val resizer: VideoResizer,
    val videoNames: List<String>,
)

/** Where each output goes. */
interface StorageConfiguration {
    /** The file the compressed [videoFile] is written to under [fileName]. */
    fun createFileToSave(context: Context, videoFile: File, fileName: String, shouldSave: Boolean): File
}

/** The largest output size. */
class VideoResizer private constructor(val maxWidth: Double, val maxHeight: Double) {
    companion object {
        /** Keeps the video within [maxWidth] x [maxHeight]. */
        fun limitSize(maxWidth: Double, maxHeight: Double) = VideoResizer(maxWidth, maxHeight)
    }
}
