package com.evvemex.lv5.sdk.manager.bean;

/**
 * Steps of a detection.
 */
public enum FaceLivenessDetectStepConfig {
    DetectStepDeviceVertical
}
