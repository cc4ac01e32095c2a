package com.evvemex.lv5.sdk.manager;

/**
 * How the detection screens show their hints.
 */
public enum SybeRoTipsShowMode {
    MODE_LONG,
    MODE_SHORT
}
