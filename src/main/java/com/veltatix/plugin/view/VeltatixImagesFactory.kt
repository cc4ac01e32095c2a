/*
 * Builds image platform views from optional creation params, reading a list of file paths and a
 * bottom padding. Each view is registered in the shared viewStore and receives the progress
 * callback this factory was given.
 */
package com.veltatix.plugin.view

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VeltatixImagesFactory(private val messenger: BinaryMessenger, val viewStore: MutableMap<String, Any>,private val playProgressCallback:((Long)->Unit)?): PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    companion object {
        val viewType = "veltatix_live_window_images_view"
    }

    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        val creationParams = args as Map<String?, Any>?
        val filePaths = (creationParams?.get("filePaths") as List<String>?)?.toMutableList() ?: ArrayList()
        // The padding arrives as a Double from the codec, defaults to 122.0, and is narrowed to
        // Float for the view.
        val bottomPadding = creationParams?.get("bottomPadding") as Double? ?: 122.0

        // With an empty file list, last() throws NoSuchElementException after the view has already
        // been constructed.
        return VeltatixImagesPlatformView(context,id, messenger, filePaths,bottomPadding.toFloat(), viewStore,playProgressCallback).apply {
            // Each view is registered in viewStore under its last file path, the key dispose removes.
            viewStore[filePaths.last()] = this
        }
    }
}
