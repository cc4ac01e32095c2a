/*
 * Connects the chat bottom container to the Flutter engine and activity. On engine attach it
 * builds the Dart-side callback API over the binary messenger, wraps it in the host implementation
 * and registers that implementation. On every activity attach, including after a configuration
 * change, it hands the activity to the implementation so keyboard height listening starts on that
 * window. Engine attach must come first, since both lateinit fields are set only there. The detach
 * callbacks and the method-channel handler do nothing.
 */
package com.briderex.chat_bottom_container

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import unnamed.FSAChatBottomContainerFlutterApi
import unnamed.FSAChatBottomContainerHostApi

class ChatBottomContainerPlugin :
    FlutterPlugin,
    MethodChannel.MethodCallHandler,
    ActivityAware {
    /**
     * Read in the activity callbacks, so an activity attach before onAttachedToEngine would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var hostApiImplementation: FSAChatBottomContainerHostApiImp

    private lateinit var flutterApi: FSAChatBottomContainerFlutterApi

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        hostApiImplementation.attachToActivity(binding.activity)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        flutterApi = FSAChatBottomContainerFlutterApi(flutterPluginBinding.binaryMessenger)
        hostApiImplementation =
            FSAChatBottomContainerHostApiImp(
                flutterPluginBinding,
                flutterApi,
            )
        FSAChatBottomContainerHostApi.setUp(flutterPluginBinding.binaryMessenger, hostApiImplementation)
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The activity may be recreated after a configuration change, so listening starts again on
        // the new window's decor view.
        hostApiImplementation.attachToActivity(binding.activity)
    }

    override fun onDetachedFromActivity() {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }
}
