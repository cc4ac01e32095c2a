/*
 * Creates one NsTimeLineLiveCropPlatformView for each Flutter view request, passing the shared
 * messenger and the view id. Creation arguments decoded by the standard codec are cast to a
 * string-keyed map, and anything else, including null, becomes an empty map.
 */
package com.veltatix.plugin.view.template_time_line

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class NsTimeLineLiveCropFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        val arguments = args as? Map<String, Any> ?: emptyMap()
        return NsTimeLineLiveCropPlatformView(context = context, messenger = messenger, viewId = id, args = arguments)
    }

    companion object
}
