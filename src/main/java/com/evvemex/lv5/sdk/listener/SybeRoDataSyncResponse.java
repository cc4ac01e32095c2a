package com.evvemex.lv5.sdk.listener;

/**
 * Handed with a sync result; it declares no members.
 */
public interface SybeRoDataSyncResponse {
}
