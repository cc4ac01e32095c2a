/*
 * Empty interface handed to onRequestConfig; it declares no methods.
 */
package com.evvemex.lv5.sdk.manager.listener;

public interface FaceLivenessRequestConfigFinishCallback {
}
