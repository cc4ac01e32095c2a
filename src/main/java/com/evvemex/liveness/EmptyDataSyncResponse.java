/*
 * Empty data sync response; the manager argument is accepted but not stored.
 */
package com.evvemex.liveness;

import com.evvemex.lv5.sdk.listener.SybeRoDataSyncResponse;

public class EmptyDataSyncResponse implements SybeRoDataSyncResponse {
    public EmptyDataSyncResponse(SybeRoDetectManager manager) {
    }
}
