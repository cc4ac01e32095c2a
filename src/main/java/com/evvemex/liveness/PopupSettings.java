package com.evvemex.liveness;

/**
 * Popup options of the detection screens.
 */
public class PopupSettings {
    private static final PopupSettings instance = new PopupSettings();
    public boolean showExitPopup;

    public static PopupSettings getInstance() {
        return instance;
    }
}
