package com.evvemex.lv5.sdk.listener;

/**
 * Mode 5: receives the data a session syncs instead of uploading it.
 */
public interface SybeRoDataSyncCallback {
    void onSyncData(byte[] data);

    void onSyncResult(String bizToken, int type, String data, SybeRoDataSyncResponse response);
}
