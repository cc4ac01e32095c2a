package com.veltatix.plugin.view

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VeltatixVideoViewFactory(private val messenger: BinaryMessenger, val viewStore: MutableMap<String, Any>, private val playProgressCallback: ((Long) -> Unit)?) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    companion object {
        val viewType = "veltatix_live_window_video_view"
    }

    /**
     * Creation params may be absent. A missing filePath becomes "" and a missing bottomPadding
     * becomes 122, as in the images view.
     */
    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        val creationParams = args as Map<String?, Any>?
        val filePath = creationParams?.get("filePath") as String? ?: ""
        val bottomPadding = creationParams?.get("bottomPadding") as Double? ?: 122.0

        return VeltatixVideoPlatformView(context, id, messenger, filePath, bottomPadding.toFloat(), viewStore, playProgressCallback).apply {
            // The timeline editor finds the video view of a file under its path.
            viewStore[filePath] = this
        }
    }
}
