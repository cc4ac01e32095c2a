package com.evvemex.lv5.sdk.manager;

import com.evvemex.lv5.sdk.bean.SyberoLocalFileInfo;

/**
 * Receives the outcome of one detection: onPreDetectFinish for init and errors (1000 and 1006 keep
 * the session), the files, and onDetectFinish once with the final code.
 */
public interface SybeRoDetectListener {
    void onPreDetectFinish(int errorCode, String errorMessage);

    void onFileSaved(SyberoLocalFileInfo info);

    void onDetectFinish(int errorCode, String errorMessage, String bizToken);

    void onLivenessFileCallback(String livenessFilePath);
}
