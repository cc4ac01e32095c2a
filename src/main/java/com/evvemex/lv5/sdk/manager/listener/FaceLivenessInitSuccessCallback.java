/*
 * Reports a successful initialization with the session id and a FaceLivenessInitResult.
 */
package com.evvemex.lv5.sdk.manager.listener;

import com.evvemex.lv5.sdk.manager.bean.FaceLivenessInitResult;

public interface FaceLivenessInitSuccessCallback {
    void onInitSuccess(String sessionId, FaceLivenessInitResult initResult);
}
