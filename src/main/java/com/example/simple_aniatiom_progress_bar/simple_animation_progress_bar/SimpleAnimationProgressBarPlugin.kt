/*
 * Answers calls on the "simple_animation_progress_bar" method channel. Attaching to the engine
 * creates the channel and registers the plugin as its handler. Each incoming call is routed by
 * method name, and detaching unregisters the handler.
 */
package com.example.simple_aniatiom_progress_bar.simple_animation_progress_bar

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** SimpleAnimationProgressBarPlugin */
class SimpleAnimationProgressBarPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The name must match the one used on the Dart side for calls to reach this handler.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "simple_animation_progress_bar")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            // Replies with the OS release string prefixed by "Android ", for example "Android 14".
            result.success("Android ${Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
