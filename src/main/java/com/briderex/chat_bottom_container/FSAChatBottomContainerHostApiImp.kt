/*
 * Host-side implementation that, once given an activity, listens to keyboard height on its
 * window's decor view. Only the final height is forwarded to Dart, as a double through the Flutter
 * API; in-progress heights and the send result are received but not used.
 */
package com.briderex.chat_bottom_container

import android.app.Activity
import android.view.View
import io.flutter.embedding.engine.plugins.FlutterPlugin
import unnamed.FSAChatBottomContainerFlutterApi
import unnamed.FSAChatBottomContainerHostApi

class FSAChatBottomContainerHostApiImp(
    val flutterPluginBinding: FlutterPlugin.FlutterPluginBinding,
    val flutterApi: FSAChatBottomContainerFlutterApi
) :
    FSAChatBottomContainerHostApi {
    /**
     * Created on the first attachToActivity and then reused for later attaches.
     */
    val stub: ChatBottomContainerStub by lazy { ChatBottomContainerStub() }

    private fun onImeHeightChanging(height: Float) {

    }

    private fun sendImeHeightFinal(imp: FSAChatBottomContainerHostApiImp, height: Float) {
        imp.flutterApi.keyboardHeight(height.toDouble(), callback = ::onImeHeightSent)
    }

    private fun onImeHeightSent(result: Result<Unit>) {

    }

    fun attachToActivity(activity: Activity){
        val decorView: View = activity.window.decorView
        // The final-height lambda passes this instance, so the height goes out through this
        // binding's flutterApi.
        stub.listenImeHeight(decorView, ::onImeHeightChanging, onImeHeightChangeFinally = { height -> sendImeHeightFinal(this, height) })
    }
}
