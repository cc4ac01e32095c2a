/*
 * Empty interface. stopDetect passes a DetectSessionCallback in this argument's place.
 */
package com.evvemex.lv5.sdk.manager.listener;

public interface FaceLivenessDataSyncResponse {
}
