/*
 * Singleton entry point to liveness detection; every method works on the shared AppContextHolder
 * instance and its DetectSession. initDetector or initDetectorWithRequestConfig passes the config
 * and callbacks to AppContextHolder.init, and setDetectListener and setDataSyncCallback attach the
 * app's receivers. startDetect binds a preview SurfaceTexture, may start a video recorder, then
 * starts camera preview with a frame-feeding task or thread. stopDetect ends capture, may send a
 * final delta, and reports a stop reason. release closes the camera and stops capture.
 */
package com.evvemex.lv5.sdk.manager.management;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Base64;

import com.evvemex.liveness.AppContextHolder;
import com.evvemex.liveness.CameraApi;
import com.evvemex.liveness.CameraSource;
import com.evvemex.liveness.Constants;
import com.evvemex.liveness.DetectConfig;
import com.evvemex.liveness.DetectSession;
import com.evvemex.liveness.DetectSessionCallback;
import com.evvemex.liveness.EventLogger;
import com.evvemex.liveness.FrameHandler;
import com.evvemex.liveness.FrameMode;
import com.evvemex.liveness.FrameProcessor;
import com.evvemex.liveness.PreviewTask;
import com.evvemex.liveness.SessionBase;
import com.evvemex.liveness.TokenEncryptor;
import com.evvemex.liveness.VideoRecorder;
import com.evvemex.lv5.lib.jni.FaceDelta;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessStopDetectType;
import com.evvemex.lv5.sdk.manager.config.BaseFaceLivenessConfig;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDataSyncCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDetectListener;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitFailedCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitSuccessCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessRequestConfigCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FaceLivenessLiveDetector {

    public FaceLivenessLiveDetector() {
    }

    /**
     * Holder idiom: the instance is created when InstanceHolder is first used, and JVM class
     * initialization makes that creation thread-safe.
     */
    public static final class InstanceHolder {
        public static final FaceLivenessLiveDetector instance = new FaceLivenessLiveDetector();
    }

    public static FaceLivenessLiveDetector getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Passes null as the request-config callback; otherwise identical to
     * initDetectorWithRequestConfig.
     */
    public void initDetector(Context context, BaseFaceLivenessConfig config,
                             FaceLivenessInitSuccessCallback initSuccessCallback,
                             FaceLivenessInitFailedCallback initFailedCallback) {
        AppContextHolder appContextHolder = AppContextHolder.Holder.instance;
        appContextHolder.init(context, config, initSuccessCallback, initFailedCallback, null);
    }

    public void initDetectorWithRequestConfig(Context context, BaseFaceLivenessConfig config,
                                              FaceLivenessInitSuccessCallback initSuccessCallback,
                                              FaceLivenessInitFailedCallback initFailedCallback,
                                              FaceLivenessRequestConfigCallback requestConfigCallback) {
        AppContextHolder appContextHolder = AppContextHolder.Holder.instance;
        appContextHolder.init(context, config, initSuccessCallback, initFailedCallback, requestConfigCallback);
    }

    /**
     * Closing the camera is wrapped so that any Throwable is printed and stopCapture below still
     * runs.
     */
    public void release() {
        AppContextHolder appContextHolder = AppContextHolder.Holder.instance;
        SessionBase baseSession = appContextHolder.session;
        try {
            CameraSource cameraSource = baseSession.cameraSource;
            if (cameraSource != null) {
                cameraSource.camera.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        appContextHolder.session.stopCapture();
    }

    /**
     * stopDetect reads this field when handing over the final delta for face state type 5.
     */
    public void setDataSyncCallback(FaceLivenessDataSyncCallback dataSyncCallback) {
        AppContextHolder appContextHolder = AppContextHolder.Holder.instance;
        appContextHolder.dataSyncCallback = dataSyncCallback;
    }

    public void setDetectListener(FaceLivenessDetectListener listener) {
        AppContextHolder appContextHolder = AppContextHolder.Holder.instance;
        // The write is made under the holder's monitor, ordering it with other code synchronized
        // on the same holder.
        synchronized (appContextHolder) {
            appContextHolder.detectListener = listener;
        }
    }

    /**
     * Without a listener the call is ignored. With a null texture, only Constants.STOP_INVALID is
     * reported through notifyState with an empty map.
     */
    public void startDetect(SurfaceTexture surfaceTexture) {
        AppContextHolder appContextHolder = AppContextHolder.Holder.instance;
        if (appContextHolder.detectListener != null) {
            if (surfaceTexture != null) {
                DetectSession session = appContextHolder.session;
                session.surfaceTexture = surfaceTexture;
                // Held weakly so the session does not keep the activity alive.
                session.activityRef = new WeakReference<>(appContextHolder.getActivity());
                // The session is registered as frame callback and given the texture before preview
                // starts further down.
                session.cameraSource.camera.setFrameCallback(session);
                session.cameraSource.camera.setPreviewTexture(session.surfaceTexture);
                // Record type 2 records all frames. An existing recorder is stopped first, then a
                // new one named after the session id plus md2 is prepared and started.
                if (session.recordType == 2) {
                    // recordLock is released on success and on any exception.
                    try {
                        session.recordLock.lock();
                        if (session.videoRecorder != null) {
                            session.stopVideoRecorder();
                        }
                        VideoRecorder recorder = new VideoRecorder(session.context, session.sessionId + "md2");
                        session.videoRecorder = recorder;
                        recorder.frameMode = FrameMode.AllFrames;
                        // With frame processing on, a FrameProcessor links the recorder to a new
                        // session FrameCallback at the preview size.
                        if (session.frameProcessEnabled) {
                            new FrameProcessor(recorder, session.new FrameCallback(), session.previewWidth, session.previewHeight);
                        }
                        session.videoRecorder.prepare();
                        session.videoRecorder.start();
                        session.recordLock.unlock();
                    } catch (IOException e) {
                        session.recordLock.unlock();
                    } catch (RuntimeException e) {
                        session.recordLock.unlock();
                        throw e;
                    }
                }
                try {
                    // Any start after the first resets the previous detection state. startCount
                    // counts starts, and 0 means none yet.
                    if (session.startCount > 0) {
                        session.resetDetect();
                    }
                    session.startCount++;
                    session.startTime = System.currentTimeMillis();
                    session.cameraSource.camera.startPreview(session);
                    // The camera rotation is also stored in DetectConfig.cameraRotation. For a
                    // mirrored camera only the session copy drops by 180, e.g. 270 becomes 90
                    // while DetectConfig keeps 270.
                    session.rotation = DetectConfig.cameraRotation = session.cameraSource.getRotation();
                    if (session.cameraSource.mirrored) {
                        session.rotation -= 180;
                    }
                    // The frame handler reset and the choice of frame feeder happen under
                    // previewLock.
                    synchronized (session.previewLock) {
                        session.frameHandler.reset();
                        // An A_CAMERA camera gets a PreviewTask carrying its native handle and
                        // rotation and is marked asyncCamera. Any other camera is fed by a
                        // PreviewThread.
                        if (session.cameraSource.camera.getType() == CameraApi.Type.A_CAMERA) {
                            session.asyncCamera = true;
                            FrameHandler frameHandler = session.frameHandler;
                            long handle = session.cameraSource.camera.getHandle();
                            int rotation = session.rotation;
                            // frames are fed on the frame handler's thread
                            frameHandler.handler.post(new PreviewTask(frameHandler, handle, rotation, session));
                        } else {
                            // A Thread can be started only once, so a later start gets a new one.
                            if (session.previewThread == null || session.previewThread.getState() != Thread.State.NEW) {
                                session.previewThread = session.new PreviewThread();
                            }
                            session.frameHandler.prepare();
                            DetectSession.PreviewThread previewThread = session.previewThread;
                            previewThread.running = true;
                            previewThread.start();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                appContextHolder.notifyState(Constants.STOP_INVALID, null, null, new HashMap<>());
            }
        }
    }

    /**
     * Capture is stopped and session resources released before the stop type is mapped. Types not
     * listed, and null, keep Constants.STOP_DEFAULT.
     */
    public void stopDetect(FaceLivenessStopDetectType stopDetectType) {
        AppContextHolder appContextHolder = AppContextHolder.Holder.instance;
        appContextHolder.session.stopCapture();
        appContextHolder.session.releaseResources();
        Constants stopReason = Constants.STOP_DEFAULT;
        if (stopDetectType == FaceLivenessStopDetectType.TYPE_GO_TO_BACKGROUND) {
            stopReason = Constants.STOP_BACKGROUND;
        } else if (stopDetectType == FaceLivenessStopDetectType.TYPE_NO_AUDIO_RECORD_PERMISSION) {
            stopReason = Constants.STOP_NO_AUDIO;
        } else if (stopDetectType == FaceLivenessStopDetectType.TYPE_SCREEN_RECORD_AUTHORIZATION_FAIL) {
            stopReason = Constants.STOP_SCREEN_AUTH_FAIL;
        } else if (stopDetectType == FaceLivenessStopDetectType.TYPE_NOT_SUPPORT_SCREEN_RECORD) {
            stopReason = Constants.STOP_NO_SCREEN_RECORD;
        } else if (stopDetectType == FaceLivenessStopDetectType.DEVICE_NOT_SUPPORT) {
            stopReason = Constants.STOP_DEVICE_NOT_SUPPORT;
        } else if (stopDetectType == FaceLivenessStopDetectType.TYPE_HALF_EXPAND) {
            stopReason = Constants.STOP_HALF_EXPAND;
        }
        // A final delta is built only when the session's nativeHandle flag is false, config mode
        // is 1 and face state type is not 3.
        if (!appContextHolder.session.nativeHandle) {
            if (appContextHolder.session.config.mode == 1 && appContextHolder.session.faceState.type != 3) {
                // The token and event log tag are built here and passed with an empty string to
                // FaceDelta.getDeltaWithoutVideo.
                String tokenString = TokenEncryptor.encrypt(4, 3003, null, null, 0, 0.0F, null, 0, null);
                String eventLog = EventLogger.getTag();
                byte[] delta = FaceDelta.getDeltaWithoutVideo(appContextHolder.session.nativeHandle, eventLog, tokenString, "");
                // Face state type 5 hands the Base64 delta, as type 2, to the data-sync callback,
                // if one is set, with a DetectSessionCallback for the session. Other types send
                // the raw delta through sendDelta with the face state's session tag.
                if (appContextHolder.session.faceState.type == 5) {
                    if (appContextHolder.dataSyncCallback != null) {
                        // Base64.DEFAULT inserts line breaks into long output.
                        String encodeData = Base64.encodeToString(delta, Base64.DEFAULT);
                        appContextHolder.dataSyncCallback.onDataSyncResult(appContextHolder.session.sessionId, 2, encodeData, new DetectSessionCallback(appContextHolder.session));
                    }
                } else {
                    appContextHolder.session.sendDelta(appContextHolder.session.faceState.sessionTag, 2, delta, 4);
                }
            }
        }
        // Runs on every path that gets here, with the mapped reason and an empty byte array.
        appContextHolder.notifyState(stopReason, null, "".getBytes(), null);
    }
}
