/*
 * Carries the caller's detection settings as plain fields; LoadingActivity passes it to
 * ConfigFactory.createConfig and to launchLiveness. Token, host, language, region and model path
 * have setters. The other fields have only getters, so within this class they keep their defaults
 * of null, 0 or false.
 */
package com.evvemex.lv5.sdk.manager;

import android.media.projection.MediaProjection;

/**
 * Public detection config: token, liveness server host, language and region, model path, and the
 * screen options the manager copies.
 */
public class SybeRoDetectConfig {
    private String bizToken;
    private String host;
    private String language;
    private String region;
    /**
     * Only stored; nothing in this class checks that a file exists at the path.
     */
    private String modelPath;
    private String packageName;
    /**
     * Session mode; the listener interfaces link mode 3 to image data and mode 5 to data sync.
     */
    private int mode;
    private MediaProjection mediaProjection;
    /**
     * Null unless assigned, which matches neither MODE_LONG nor MODE_SHORT.
     */
    private SybeRoTipsShowMode tipsMode;
    private boolean hiddenActionTime;
    private boolean fontFollow;
    private boolean distanceTipsDown;
    /**
     * Read through isShowExitPopup; PopupSettings has a field with the same name that the screens
     * use.
     */
    private boolean showExitPopup;
    private boolean enterLoadingPage;

    public void setBizToken(String bizToken) {
        this.bizToken = bizToken;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public String getBizToken() {
        return bizToken;
    }

    public String getHost() {
        return host;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public String getModelPath() {
        return modelPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getMode() {
        return mode;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public SybeRoTipsShowMode getTipsMode() {
        return tipsMode;
    }

    public boolean isHiddenActionTime() {
        return hiddenActionTime;
    }

    public boolean isFontFollow() {
        return fontFollow;
    }

    public boolean isDistanceTipsDown() {
        return distanceTipsDown;
    }

    public boolean isShowExitPopup() {
        return showExitPopup;
    }

    public boolean isEnterLoadingPage() {
        return enterLoadingPage;
    }
}
