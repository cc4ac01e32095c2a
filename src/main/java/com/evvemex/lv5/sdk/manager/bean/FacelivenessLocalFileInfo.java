package com.evvemex.lv5.sdk.manager.bean;

import com.evvemex.lv5.sdk.bean.SyberoLocalFileInfo;

/**
 * The session's file info, filled while it runs and handed on to the manager as it is.
 */
public class FacelivenessLocalFileInfo extends SyberoLocalFileInfo {
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setScreenFilePath(String screenFilePath) {
        this.screenFilePath = screenFilePath;
    }
}
