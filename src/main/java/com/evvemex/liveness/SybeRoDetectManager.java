/*
 * Runs one liveness session. start checks the context, config and biz token, copies config options
 * into the data manager and shared settings, then either opens a loading page or initialises the
 * detector, whose success launches the detection screen. The static running flag allows one
 * session at a time: it is set in start and cleared when a result arrives, or when notifyError
 * gets a code other than 1000 or 1006 while a listener is set. notifyError sends
 * onPreDetectFinish, and handleLivenessOnResult sends file callbacks and onDetectFinish.
 * ManagerHolder exposes one shared instance.
 */
package com.evvemex.liveness;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvemex.lv5.sdk.bean.SyberoLocalFileInfo;
import com.evvemex.lv5.sdk.listener.SybeRoDataSyncCallback;
import com.evvemex.lv5.sdk.listener.SybeRoDataSyncResponse;
import com.evvemex.lv5.sdk.listener.SybeRoImageDataListener;
import com.evvemex.lv5.sdk.loading.LoadingActivity;
import com.evvemex.lv5.sdk.manager.SybeRoDetectConfig;
import com.evvemex.lv5.sdk.manager.SybeRoDetectListener;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessInitResult;
import com.evvemex.lv5.sdk.manager.config.BaseFaceLivenessConfig;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDataSyncCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDataSyncResponse;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitFailedCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitSuccessCallback;
import com.evvemex.lv5.sdk.manager.management.FaceLivenessLiveDetector;

import java.util.HashMap;

public class SybeRoDetectManager extends LivenessManagerBase {
    public Context context;
    public SybeRoDetectConfig config;
    public SybeRoDetectListener listener;
    public SybeRoImageDataListener imageDataListener;
    /**
     * When it is non-null and the mode is 5, the detector's data sync events are forwarded to it.
     */
    public SybeRoDataSyncCallback syncCallback;
    public String bizToken;

    public void start(Context ctx, SybeRoDetectConfig livenessConfig, SybeRoDetectListener callback) {
        // With no callback there is no one to report to, so the call has no effect.
        if (callback == null) {
            return;
        }

        String message;
        // A null context is reported as 1002 without running ever being set.
        if (ctx == null) {
            // A second start during a session leaves the running session and its listener alone.
            if (LivenessManagerBase.running) {
                return;
            }
            listener = callback;
            message = String.format("ILLEGAL_PARAMETER:{%s}", "Context");
        } else {
            context = ctx;
            // Check and set happen together under the lock, so a second start during a session
            // returns without any callback, and the running session keeps its listener.
            synchronized (this) {
                if (LivenessManagerBase.running) {
                    return;
                } else {
                    LivenessManagerBase.running = true;
                }
            }
            // From here, each exit either launches a flow or reports 1002, which clears running
            // and the listener again.
            listener = callback;

            if (livenessConfig == null) {
                message = String.format("ILLEGAL_PARAMETER:{%s}", "SybeRoDetectConfig");
            } else {
                config = livenessConfig;
                // TextUtils.isEmpty also treats a null token as empty, so both are rejected.
                if (TextUtils.isEmpty(livenessConfig.getBizToken())) {
                    message = String.format("ILLEGAL_PARAMETER:{%s}", "SybeRoDetectConfig:bizToken");
                } else {
                    bizToken = config.getBizToken();
                    dataManager.setMode(livenessConfig.getMode());
                    dataManager.setHost(livenessConfig.getHost());
                    dataManager.setLanguage(livenessConfig.getLanguage());
                    dataManager.setRegion(livenessConfig.getRegion());
                    dataManager.setHiddenActionTime(livenessConfig.isHiddenActionTime());
                    dataManager.setFontFollow(config.isFontFollow());
                    dataManager.setDistanceTipsDown(config.isDistanceTipsDown());
                    PopupSettings.getInstance().showExitPopup = livenessConfig.isShowExitPopup();
                    if (!TextUtils.isEmpty(livenessConfig.getPackageName())) {
                        Preconditions.putSetting(context, "app_package_name", livenessConfig.getPackageName());
                    }

                    // For the loading page, the config goes to LoadingActivity through static
                    // fields and the detector is not initialised here; running stays true for that
                    // flow.
                    if (config.isEnterLoadingPage()) {
                        Intent intent = new Intent(context, LoadingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LoadingActivity.detectConfig = config;
                        LoadingActivity.fromPrivateConfig = false;
                        context.startActivity(intent);
                        return;
                    }

                    BaseFaceLivenessConfig remoteFaceLivenessConfig = ConfigFactory.createConfig(config);
                    remoteFaceLivenessConfig.setExtraInfo(ConfigLoader.load(context, null));
                    // Sync forwarding is installed only for mode 5 and only if a sync callback was
                    // set before start.
                    if (config.getMode() == 5 && syncCallback != null) {
                        FaceLivenessLiveDetector.getInstance().setDataSyncCallback(new FaceLivenessDataSyncCallback() {
                            @Override
                            public void onDataSync(byte[] data) {
                                SybeRoDetectManager.this.syncCallback.onSyncData(data);
                            }

                            @Override
                            public void onDataSyncResult(String token, int type, String data, FaceLivenessDataSyncResponse response) {
                                // Types 1 and 2 pass through unchanged and any other value becomes
                                // -1; for example, type 3 reaches the callback as -1.
                                int syncType = 1;
                                if (type == 1) {
                                    syncType = 1;
                                } else if (type == 2) {
                                    syncType = 2;
                                } else {
                                    syncType = -1;
                                }

                                // The callback gets the manager's bizToken and a fresh empty
                                // response rather than the detector's token and response.
                                SybeRoDetectManager.this.syncCallback.onSyncResult(SybeRoDetectManager.this.bizToken, syncType, data, new SybeRoDataSyncResponse() {
                                });
                            }
                        });
                    }

                    FaceLivenessLiveDetector.getInstance().initDetector(context, remoteFaceLivenessConfig, new FaceLivenessInitSuccessCallback() {
                        @Override
                        public void onInitSuccess(String token, FaceLivenessInitResult result) {
                            // Code 1000 reaches onPreDetectFinish but keeps the listener and
                            // running, so the detection that follows can still deliver its result.
                            SybeRoDetectManager.this.notifyError(1000, "LIVENESS_FINISH");
                            LivenessManagerBase.launchLiveness(SybeRoDetectManager.this.context, result.getDetectType().getIndex(), SybeRoDetectManager.this.config, null);
                        }
                    }, new FaceLivenessInitFailedCallback() {
                        @Override
                        public void onInitFailed(String token, int code, String errorMessage) {
                            SybeRoDetectManager.this.notifyError(code, errorMessage);
                        }
                    });
                    return;
                }
            }
        }

        // Reached only for the invalid-parameter cases, and all of them are reported as 1002.
        notifyError(1002, message);
    }

    @Override
    public void handleLivenessOnResult(int code, String msg, String bizToken, SyberoLocalFileInfo fileInfo, byte[] bytes, HashMap extraData) {
        // Session state is reset before the listener check, so it is cleared even when no listener
        // remains.
        DetectState.current = null;
        // Image data goes out only in mode 3 with success code 1000, and only once, because the
        // image listener is then cleared.
        if (imageDataListener != null && dataManager.getMode() == 3 && code == 1000) {
            imageDataListener.onImageData(extraData, bytes);
            imageDataListener = null;
        }

        AppContextHolder.detectStarted = false;
        LivenessManagerBase.running = false;
        if (listener == null) {
            return;
        }

        SessionState.Holder.instance.mediaProjection = null;
        // The file callbacks fire before the final onDetectFinish call.
        if (fileInfo != null) {
            String livenessFilePath = fileInfo.getFilePath();
            if (!TextUtils.isEmpty(livenessFilePath)) {
                listener.onLivenessFileCallback(livenessFilePath);
            }

            if (!TextUtils.isEmpty(fileInfo.getScreenFilePath())) {
                listener.onFileSaved(fileInfo);
            }
        }

        // Every outcome, success included, ends with onDetectFinish carrying the code; the listener is
        // then dropped, so a second result reaches nobody.
        listener.onDetectFinish(code, msg, bizToken);
        listener = null;
    }

    @Override
    public void handleLivenessOnDataSync(Constants constants, String bizToken, SyberoLocalFileInfo localFileInfo, byte[] bytes, HashMap extraData) {
        // A data sync result ends the session like a normal result, taking its code and message
        // from constants and passing no file info or extra data.
        handleLivenessOnResult(constants.code, constants.message, bizToken, null, bytes, null);
    }

    /**
     * Codes 1006 and 1000 only inform the listener. Any other code also drops the listener and
     * clears running, but only when a listener is present.
     */
    public void notifyError(int code, String message) {
        if (code == 1006) {
            if (listener != null) {
                listener.onPreDetectFinish(code, message);
            }

        } else {
            if (listener != null) {
                listener.onPreDetectFinish(code, message);
                if (code != 1000) {
                    listener = null;
                    LivenessManagerBase.running = false;
                }
            }

        }
    }

    public static final class ManagerHolder {
        /**
         * With the holder idiom, the JVM creates the instance on first access to ManagerHolder,
         * and class initialisation makes that creation thread-safe.
         */
        public static final SybeRoDetectManager instance = new SybeRoDetectManager();
    }
}
