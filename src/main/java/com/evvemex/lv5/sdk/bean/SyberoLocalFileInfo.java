package com.evvemex.lv5.sdk.bean;

/**
 * Files a detection left: the liveness file and, with screen recording, the packed screen file.
 */
public class SyberoLocalFileInfo {
    protected String filePath;
    protected String screenFilePath;

    public String getFilePath() {
        return filePath;
    }

    public String getScreenFilePath() {
        return screenFilePath;
    }
}
