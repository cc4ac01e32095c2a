/*
 * Reports a failed initialization with the session id, an error code and a message.
 */
package com.evvemex.lv5.sdk.manager.listener;

public interface FaceLivenessInitFailedCallback {
    void onInitFailed(String sessionId, int errorCode, String errorMessage);
}
