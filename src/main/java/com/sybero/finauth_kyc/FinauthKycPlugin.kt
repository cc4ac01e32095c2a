/*
 * Exposes face liveness detection to Flutter over the "finauth_kyc" method channel. Attaching
 * stores the application context and registers the handler. A "startLiveDetect" call reads its
 * arguments, checks them and passes them to FaceDetectUtils.startLiveness together with a
 * listener. The listener turns the detector's callback codes into a map of a numeric code and a
 * message, and that map completes the Dart call, so the reply arrives after onMethodCall has
 * returned.
 */
package com.sybero.finauth_kyc

import android.content.Context
import com.evvemex.lv5.sdk.manager.SybeRoDetectListener
import com.evvemex.lv5.sdk.bean.SyberoLocalFileInfo
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FinauthKycPlugin */
class FinauthKycPlugin : FlutterPlugin, MethodCallHandler {
    companion object {
        const val TAG = "FinauthKycPlugin"
    }

    /// The MethodChannel that will the communication between Flutter and native Android
    private lateinit var channel: MethodChannel

    /**
     * Set on attach; startDetect dereferences it with !!, so a call arriving before
     * onAttachedToEngine would throw.
     */
    private var context: Context? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "finauth_kyc")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if ("startLiveDetect" == call.method) {
            startDetect(call, result)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * Replies false at once when any argument is missing or empty; otherwise the reply is a map
     * sent later from the listener.
     */
    fun startDetect(call: MethodCall, result: Result) {
        val bizToken = call.argument<String>("bizToken")
        var langCode = call.argument<String>("langCode")
        // Runs before the empty check, and equals is null-safe here, so a missing langCode stays
        // null. "hi-Latn" becomes "hla", which has no hyphen and so is passed as a language only.
        if (langCode.equals("hi-Latn")) {
            langCode = "hla"
        }
        val modelPath = call.argument<String>("modelPath")
        val hostUrl = call.argument<String>("hostUrl")

        if (bizToken.isNullOrEmpty() || langCode.isNullOrEmpty() || modelPath.isNullOrEmpty() || hostUrl.isNullOrEmpty()) {
            result.success(false)
            return
        }
        FaceDetectUtils.startLiveness(
            context!!,
            hostUrl,
            bizToken,
            modelPath, langCode,
            object : SybeRoDetectListener {
                override fun onPreDetectFinish(errorCode: Int, errorMessage: String?) {
                    // Codes 1000 and 1006 keep the session and send nothing here, leaving the reply
                    // to onDetectFinish; any other code ends the call with code 1.
                    if (errorCode != 1000 && errorCode != 1006) {
                        // The message is prefixed "onPreDetectFinish_", which lets Dart tell which
                        // callback ended the call.
                        result.success(
                            mapOf(
                                "code" to 1,
                                "message" to "onPreDetectFinish_$errorCode:$errorMessage"
                            )
                        )
                    }
                }

                // The saved-file and liveness-file callbacks are left empty, so neither one
                // affects the reply.
                override fun onFileSaved(info: SyberoLocalFileInfo?) {

                }

                // Maps the final code to the reply: 1000 gives code 0, 1011 gives code 2, and any
                // other value gives code 1. Each message carries the raw code and text, for
                // example "onDetectFinish_1011:" followed by errorMessage.
                override fun onDetectFinish(
                    errorCode: Int,
                    errorMessage: String?,
                    bizToken: String?
                ) {
                    if (errorCode != 1000) {
                        if (errorCode != 1011) {
                            result.success(
                                mapOf(
                                    "code" to 1,
                                    "message" to "onDetectFinish_$errorCode:$errorMessage"
                                )
                            )
                        } else {
                            result.success(
                                mapOf(
                                    "code" to 2,
                                    "message" to "onDetectFinish_$errorCode:$errorMessage"
                                )
                            )
                        }
                    } else {
                        result.success(
                            mapOf(
                                "code" to 0,
                                "message" to "onDetectFinish_$errorCode:$errorMessage"
                            )
                        )
                    }
                }

                override fun onLivenessFileCallback(livenessFilePath: String?) {
                }
            })
    }
}
