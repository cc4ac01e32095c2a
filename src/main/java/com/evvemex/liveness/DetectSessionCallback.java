package com.evvemex.liveness;

import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDataSyncResponse;

/**
 * The response handed with a session's data-sync result.
 */
public class DetectSessionCallback implements FaceLivenessDataSyncResponse {
    public final DetectSession session;

    public DetectSessionCallback(DetectSession session) {
        this.session = session;
    }
}
