/*
 * Hosts a VeltaTixAudioWaveLayout as a Flutter platform view, with a method channel and an event
 * channel named per view id. Dart calls set the play position, the clip loop and the full-song
 * mode on the layout. The layout reports a finished drag back to Dart through the method channel
 * by calling this object as its CallToFlutterHandler. dispose detaches both handlers, takes the
 * layout off its parent and drops the entry from the shared viewMap.
 */
package com.veltatix.plugin.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.veltatix.view.VeltaTixAudioWaveLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class VeltatixAudioWavePlatformView(private val context: Context, private val viewId:Int, params:MutableMap<String,Any>, messenger: BinaryMessenger, private val viewMap: MutableMap<String, Any>)
    : PlatformView,MethodChannel.MethodCallHandler,EventChannel.StreamHandler
    ,CallToFlutterHandler{
        // Example: for viewId 3 the method channel is named
        // com.ralderex.veltatix_audio_waveform_view.methodName_3, so the Dart side must build the
        // same name to reach this instance.
        private val methodNamePrefix: String = "com.ralderex.${VeltatixAudioWaveViewFactory.viewType}.methodName_"
        private val eventNamePrefix: String = "com.ralderex.${VeltatixAudioWaveViewFactory.viewType}.eventName_"

        // The channels are created in property initializers, before init runs, so the handlers can
        // be attached in init.
        private var methodChannel = MethodChannel(messenger, methodNamePrefix + viewId)
        private var eventChannel = EventChannel(messenger, eventNamePrefix + viewId)

        private var eventSink: EventChannel.EventSink? = null

        private var waveLayout: VeltaTixAudioWaveLayout? = null

        init {
            methodChannel.setMethodCallHandler(this)
            eventChannel.setStreamHandler(this)
            // The layout is built last and is given this object to call back into; from then on
            // getView can use a non-null assertion.
            waveLayout = VeltaTixAudioWaveLayout(context,params,this)
        }
        override fun getView(): View {
            return waveLayout!!
        }

        override fun onCancel(arguments: Any?) {
            if (eventSink != null) {
                // The sink is ended before it is cleared, so a Dart stream that is still listening
                // gets a done event.
                eventSink?.endOfStream()
            }
            eventSink = null
        }

        override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
            this.eventSink = eventSink
        }

        // Sends the selection as a method call on the method channel rather than as an event, and
        // ignores any reply. StandardMessageCodec encodes the Longs as ints and the Floats as
        // doubles on the Dart side.
        override fun onValuesChanged(trimIn:Long, trimOut:Long, spanOriginX:Float, selectBoxWidth:Float){
            val arguments = mutableMapOf<String, Any>()
            arguments["trimIn"] = trimIn
            arguments["trimOut"] = trimOut
            arguments["spanOriginX"] = spanOriginX
            arguments["selectBoxWidth"] = selectBoxWidth
            methodChannel.invokeMethod("audioWaveformViewDragEnded", arguments)
        }

        // Each handler replies success(true), whether or not the layout exists; unknown method
        // names are answered with notImplemented.
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "updatePlaybackProgressTimestamp" -> handleUpdatePlaybackTimestamp(waveLayout, call, result)
                "setAudioClipLoop" -> handleSetAudioClipLoop(waveLayout, call, result)
                "setUseFullSong" -> handleSetUseFullSong(waveLayout, call, result)
                else -> result.notImplemented()
            }
        }

        private fun handleUpdatePlaybackTimestamp(
            waveLayout: VeltaTixAudioWaveLayout?,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            // The codec delivers an Int, or a Long past 32 bits; either is widened here. A missing
            // timestamp counts as 0.
            val timestamp = call.argument<Number>("timestamp")?.toLong() ?: 0L
            updatePlaybackProgress(timestamp)
            result.success(true)
        }

        private fun handleSetAudioClipLoop(
            waveLayout: VeltaTixAudioWaveLayout?,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            // A missing or null "loop" argument is treated as false.
            val loop = call.argument<Boolean>("loop")
            waveLayout?.setAudioClipLoop(loop == true)
            result.success(true)
        }

        private fun handleSetUseFullSong(
            waveLayout: VeltaTixAudioWaveLayout?,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            val full = call.argument<Boolean>("full")
            waveLayout?.setUseFullSong(full == true)
            result.success(true)
        }

        override fun dispose() {
            methodChannel.setMethodCallHandler(null)
            eventChannel.setStreamHandler(null)
            removeFromParent()
            // The fixed key is removed no matter which view was last stored under it by the
            // factory.
            viewMap.remove("VeltatixAudioWave")
        }

        private fun removeFromParent() {
            // The layout is removed only if its current parent is a ViewGroup.
            if (waveLayout?.getParent() is ViewGroup)
                (waveLayout?.parent as ViewGroup).removeView(waveLayout)
        }
        fun updatePlaybackProgress(timestamp:Long) {
            waveLayout?.setPlayProgress(timestamp)
        }
}
