/*
 * Called with a session id and a finish callback; supplied through initDetectorWithRequestConfig.
 */
package com.evvemex.lv5.sdk.manager.listener;

public interface FaceLivenessRequestConfigCallback {
    void onRequestConfig(String sessionId, FaceLivenessRequestConfigFinishCallback finishCallback);
}
