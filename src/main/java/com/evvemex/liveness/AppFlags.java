package com.evvemex.liveness;

/**
 * Flags read by launchLiveness and the screens.
 */
public class AppFlags {
    public static boolean usePrivateConfig;
    public static boolean longTipsMode;
}
