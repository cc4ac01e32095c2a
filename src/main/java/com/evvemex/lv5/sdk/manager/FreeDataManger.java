/*
 * Holds the running session's options in plain fields, each set through its own setter. Only mode
 * has a getter, so it is the only value that other code can read back from this class.
 */
package com.evvemex.lv5.sdk.manager;

/**
 * The options of the running session, copied from the config at start.
 */
public class FreeDataManger {
    /**
     * The listener interfaces link mode 3 to image data and mode 5 to data sync.
     */
    private int mode;
    private String host;
    private String language;
    private String region;
    private boolean hiddenActionTime;
    private boolean fontFollow;
    private boolean distanceTipsDown;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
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

    public void setHiddenActionTime(boolean hiddenActionTime) {
        this.hiddenActionTime = hiddenActionTime;
    }

    public void setFontFollow(boolean fontFollow) {
        this.fontFollow = fontFollow;
    }

    public void setDistanceTipsDown(boolean distanceTipsDown) {
        this.distanceTipsDown = distanceTipsDown;
    }
}
