/*
 * Builds waveform platform views from creation params that must be a map, and remembers the newest
 * one both in a field and under the "VeltatixAudioWave" key of the shared viewStore.
 * updatePlaybackProgress forwards to that newest view only, and does nothing before the first
 * create.
 */
package com.veltatix.plugin.view

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VeltatixAudioWaveViewFactory(private val messenger: BinaryMessenger, val viewStore: MutableMap<String, Any>):
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    companion object {
        val viewType = "veltatix_audio_waveform_view"
    }

    private var platformView: VeltatixAudioWavePlatformView? = null
    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        // The unchecked cast throws if args is null or is not a map.
        val creationParams = args as MutableMap<String, Any>
        val view = VeltatixAudioWavePlatformView(context,id, creationParams,messenger, viewStore)
        platformView = view
        viewStore["VeltatixAudioWave"] = view
        return view
    }
    fun updatePlaybackProgress(timestamp:Long) {
        platformView?.updatePlaybackProgress(timestamp)
    }
}
