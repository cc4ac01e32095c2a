package com.evvemex.liveness;

import android.content.Context;

import com.evvemex.lv5.sdk.manager.SybeRoDetectListener;
import com.evvemex.lv5.sdk.manager.SybeRoDetectPrivateConfig;

/**
 * Session state of a private-config detection; results go to its listener as pre-detect codes.
 */
public class ConfigHolder {
    public Context context;
    public SybeRoDetectPrivateConfig privateConfig;
    public SybeRoDetectListener listener;

    public void notifyResult(Constants result) {
        if (listener != null) {
            listener.onPreDetectFinish(result.code, result.message);
        }
    }
}
