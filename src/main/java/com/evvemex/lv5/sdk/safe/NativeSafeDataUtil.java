package com.evvemex.lv5.sdk.safe;

import com.evvemex.liveness.AppContextHolder;
import com.evvemex.liveness.SafeSettings;
import com.evvemex.liveness.ConfigFactory;

public class NativeSafeDataUtil {
    public static boolean enabled;

    /**
     * True only when the static flag is set and the device settings report support; settings are
     * rebuilt on every call.
     */
    public static boolean isEnabled() {
        AppContextHolder appContextHolder = AppContextHolder.Holder.instance;
        SafeSettings settings = ConfigFactory.createSafeSettings(appContextHolder.appContext);
        return enabled && settings.supported;
    }

    public static native SafeConfigBean decodeNative(String dataType, String sessionToken, boolean offline);
}
