/*
 * Receives detection events: step changes, progress, errors, scores, NV21 preview frames, the
 * final result with file info, messages, status and an extra-info map. It is set through
 * FaceLivenessLiveDetector.setDetectListener, and startDetect does nothing until one is set.
 */
package com.evvemex.lv5.sdk.manager.listener;

import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;

import java.util.HashMap;

public interface FaceLivenessDetectListener {
    void onStepChanged(int index);

    void onProgress(int progress, int max);

    void onError(int error, int session);

    void onScore(float score);

    void onPreviewFrame(byte[] nv21Data, int previewWidth, int previewHeight);

    void onResult(int faceResult, String faceMessage, FacelivenessLocalFileInfo info, byte[] state, byte[] byteData);

    void onMessage(String message);

    void onStatus(int status);

    void onExtraInfo(HashMap map);
}
