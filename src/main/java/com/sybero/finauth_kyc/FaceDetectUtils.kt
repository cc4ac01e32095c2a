/*
 * Builds a liveness-detection configuration from a token, a host, a model path and a language tag.
 * It then hands that configuration to the shared SybeRoManager instance to start detection, and
 * results come back through the given listener.
 */
package com.sybero.finauth_kyc

import android.content.Context
import com.evvemex.lv5.sdk.manager.SybeRoDetectConfig
import com.evvemex.lv5.sdk.manager.SybeRoDetectListener
import com.evvemex.lv5.sdk.manager.SybeRoManager

object FaceDetectUtils {
    fun startLiveness(
        context: Context,
        hostUrl: String,
        token: String,
        modelPath: String,
        language: String,
        listener: SybeRoDetectListener?
    ) {
        val config = SybeRoDetectConfig()
        config.setBizToken(token)
        config.setHost(hostUrl)
        // A tag such as "en-US" is split into language and region
        if (language.contains("-")) {
            // Parts after the second are ignored, so "zh-Hant-TW" sets language "zh" and region
            // "Hant".
            val split = language.split("-")
            config.setLanguage(split[0])
            config.setRegion(split[1])

        } else {
            config.setLanguage(language)

        }

        config.setModelPath(modelPath)

        SybeRoManager.getInstance().startDetect(context, config, listener)
    }
}
