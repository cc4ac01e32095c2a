package com.evvemex.liveness;

/**
 * Whether this device supports the native safe data.
 */
public class SafeSettings {
    public boolean supported;
}
