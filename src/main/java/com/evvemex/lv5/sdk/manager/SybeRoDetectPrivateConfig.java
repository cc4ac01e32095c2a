package com.evvemex.lv5.sdk.manager;

import android.media.projection.MediaProjection;

/**
 * Private detection config; launchLiveness reads it when no public config is given.
 */
public class SybeRoDetectPrivateConfig {
    private MediaProjection mediaProjection;
    private SybeRoTipsShowMode tipsMode;

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public SybeRoTipsShowMode getTipsMode() {
        return tipsMode;
    }
}
