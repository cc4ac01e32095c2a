/*
 * Callback for detection data sync. stopDetect delivers the final Base64 delta to it.
 */
package com.evvemex.lv5.sdk.manager.listener;

public interface FaceLivenessDataSyncCallback {
    void onDataSync(byte[] data);

    void onDataSyncResult(String sessionId, int type, String data, FaceLivenessDataSyncResponse response);
}
