/*
 * Builds an NsTimeLineLivePlatformView for each Flutter view request. The creation args are
 * decoded with StandardMessageCodec but ignored; only the context, the view id and the shared
 * messenger are passed on.
 */
package com.veltatix.plugin.view.template_time_line

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class NsTimeLineLiveFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    companion object {}

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return NsTimeLineLivePlatformView(context, viewId, messenger)
    }
}
