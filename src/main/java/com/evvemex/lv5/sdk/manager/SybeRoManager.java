package com.evvemex.lv5.sdk.manager;

import android.content.Context;

import com.evvemex.liveness.SybeRoDetectManager;

/**
 * Public entry point; detection is carried out by the shared SybeRoDetectManager.
 */
public class SybeRoManager {
    private static final SybeRoManager instance = new SybeRoManager();

    public static SybeRoManager getInstance() {
        return instance;
    }

    public void startDetect(Context context, SybeRoDetectConfig config, SybeRoDetectListener listener) {
        SybeRoDetectManager.ManagerHolder.instance.start(context, config, listener);
    }
}
