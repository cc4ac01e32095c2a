/*
 * Android Service owning a screen-capture MediaProjection, its VirtualDisplay and a MediaRecorder.
 * It turns a finished screen recording into a packed liveness file for the detect session.
 * onCreate starts a background HandlerThread and Handler, and onBind returns a binder that holds
 * the service weakly. finishRecording stops the recorder and, for session screen modes 14, 16 and
 * 17, checks and packs the video, then finishes the session or reports an error. onDestroy drops
 * handler work, finishes recording, then releases the display and projection and leaves the
 * foreground state.
 */
package com.evvemex.lv5.sdk.screen.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evvemex.liveness.DetectSession;
import com.evvemex.liveness.EventTracker;
import com.evvemex.liveness.EventLogger;
import com.evvemex.liveness.Preconditions;
import com.evvemex.liveness.ConfigFactory;
import com.evvemex.liveness.StopListener;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessFile;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDetectListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class MediaProjectionService extends Service {

    public static final int DEFAULT_STATE = 0;
    //mediaProjection是否已经释放
    public boolean stopped = false;
    public boolean released;
    public MediaProjection mediaProjection = null;
    public DisplayMetrics displayMetrics;
    public VirtualDisplay virtualDisplay;
    public WeakReference detectorRef;
    public Handler handler;
    public HandlerThread handlerThread;
    public MediaProjection.Callback projectionCallback;
    public VirtualDisplay.Callback virtualDisplayCallback;
    public MediaRecorder mediaRecorder;
    public MediaProjectionManager projectionManager;

    /**
     * finishRecording stops a recorder only when this is true and mediaRecorder is non-null.
     */
    public boolean recording;
    /**
     * Cast to DetectSession.StopCallback, whose session receives the recording outcome; cleared at
     * the end of finishRecording.
     */
    public StopListener stopCallback;
    /**
     * The recorded video; its path is copied into the session's videoPath.
     */
    public File outputFile;

    /**
     * Returns early when there is no recorder or recording is false. Otherwise it stops the
     * recorder and handles the video, and outputFile, recording and stopCallback are reset at the
     * end.
     */
    public void finishRecording() {
        if (!released && stopCallback != null) {
            DetectSession.StopCallback callback = (DetectSession.StopCallback) stopCallback;
        }
        if (mediaRecorder == null) {
            if (stopCallback != null) {
                DetectSession.StopCallback callback = (DetectSession.StopCallback) stopCallback;
            }
            return;
        } else if (!recording) {
            if (stopCallback != null) {
                DetectSession.StopCallback callback = (DetectSession.StopCallback) stopCallback;
            }
            return;
        }

        // MediaRecorder.stop() throws when no valid data was recorded; the exception is printed,
        // the recorder still released and the reference cleared below.
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
        }


        // Cleared on both outcomes of the block above, so a later call, for example from
        // onDestroy, returns at the first check.
        mediaRecorder = null;
        if (stopCallback != null) {
            final File outputFile = this.outputFile;
            DetectSession.StopCallback callback = (DetectSession.StopCallback) stopCallback;

            // Only screen modes 14, 16 and 17 check, pack and report the video. Other modes just
            // release the recorder.
            if (callback.session.screenMode == 14
                    || callback.session.screenMode == 16
                    || callback.session.screenMode == 17
            ) {
                final FaceLivenessDetectListener listener = callback.session.getDetectListener();
                // Packing needs a listener and a non-empty face state file path. Otherwise, if the
                // session is still recording, a detect failure is logged with error code 8.
                if (listener != null && !TextUtils.isEmpty(callback.session.faceState.filePath)) {
                    EventTracker.sessionKey = callback.session.sessionKey;
                    // EventTracker.sessionKey is set to the session key before each screen-video
                    // event is built and logged.
                    EventLogger.log(EventTracker.Holder.instance.buildEvent("scrn_video_generate", callback.session.sessionId, callback.session.stepType));
                    callback.session.videoPath = outputFile.toString();
                    if (!TextUtils.isEmpty(callback.session.videoPath)) {

                        EventTracker.sessionKey = callback.session.sessionKey;
                        EventLogger.log(EventTracker.Holder.instance.buildEvent("scrn_video_detect", callback.session.sessionId, callback.session.stepType));

                        // A video that fails isValidVideo logs a detect failure and sets error
                        // code 5.
                        if (callback.session.isValidVideo(callback.session.videoPath)) {
                            //detect success
                            EventTracker.sessionKey = callback.session.sessionKey;
                            EventLogger.log(EventTracker.Holder.instance.buildEvent("scrn_video_detect_pass", callback.session.sessionId, callback.session.stepType));

                            // Packed files go to a livenessFile folder under the app's private
                            // files directory.
                            File dir = callback.session.context.getFilesDir();
                            dir = new File(dir, "livenessFile");
                            String type = "";
                            // Step type 1 maps to still, 2 to active and 3 to flash; any other
                            // value leaves the type empty.
                            if (callback.session.stepType == 1) {
                                type = "still";
                            } else if (callback.session.stepType == 2) {
                                type = "active";
                            } else if (callback.session.stepType == 3) {
                                type = "flash";
                            }

                            // While the session is still recording, the screen video is added to
                            // livenessFiles as a video entry.
                            if (callback.session.isRecording()) {
                                callback.session.livenessFiles.add(new FaceLivenessFile(callback.session.videoPath, "video", "", true));
                            }

                            // Packing runs only with at least one file. Its result path becomes
                            // the result builder's screen file path, then the source video is
                            // validated and deleted.
                            if (callback.session.livenessFiles != null && callback.session.livenessFiles.size() > 0) {
                                try {
                                    final File livenessFile = ConfigFactory.packFiles(type, callback.session.livenessFiles, dir.getAbsolutePath(),
                                            "screen_file.face", callback.session.faceState.filePath);

                                    callback.session.resultBuilder.setScreenFilePath(livenessFile.getAbsolutePath());
                                    Preconditions.validate(callback.session.videoPath);
                                    new File(callback.session.videoPath).delete();
                                } catch (Throwable e) {
                                    callback.session.errorCode = 8;
                                    EventTracker.sessionKey = callback.session.sessionKey;
                                    EventLogger.log(EventTracker.Holder.instance.buildEvent("scrn_video_detect_fail", callback.session.sessionId, callback.session.stepType));
                                }
                            }
                        } else {
                            EventTracker.sessionKey = callback.session.sessionKey;
                            EventLogger.log(EventTracker.Holder.instance.buildEvent("scrn_video_detect_fail", callback.session.sessionId, callback.session.stepType));
                            callback.session.errorCode = 5;
                        }
                    }

                } else if (callback.session.isRecording()) {
                    EventTracker.sessionKey = callback.session.sessionKey;
                    EventLogger.log(EventTracker.Holder.instance.buildEvent("scrn_video_detect_fail", callback.session.sessionId, callback.session.stepType));
                    callback.session.errorCode = 8;
                }
                // A non-zero code, e.g. 5 for an invalid video, goes to notifyError if a listener
                // is set. Zero sets finished and calls finish under finishLock, so the flag is set
                // before finish runs.
                if (callback.session.errorCode != 0) {
                    if (callback.session.getDetectListener() != null) {
                        callback.session.notifyError(callback.session.errorCode);
                    }
                } else {
                    synchronized (callback.session.finishLock) {
                        callback.session.finished.set(true);
                        callback.session.finish();
                    }
                }
            }
        }

        // Reset last, after the session has been told the outcome.
        outputFile = null;
        recording = false;
        stopCallback = null;
    }

    /**
     * Each bind returns a new ServiceBinder that holds the service only weakly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * getLooper waits until the started HandlerThread has prepared its looper, so the Handler is
     * bound to that background thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("MediaProjectionService");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {

        if (null != handler) {
            // A null token removes every pending callback and message.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != handlerThread) {
            // quitSafely lets messages already due run, then stops the looper.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        // Runs after the handler is cleared and before the display and projection are released.
        finishRecording();


        if (null != virtualDisplay) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (null != virtualDisplayCallback) {
            virtualDisplayCallback = null;
        }
        if (null != mediaProjection) {
            if (!stopped) {
                if (null != projectionCallback) {
                    // Unregistered before stop so the projection callback is not invoked for this
                    // stop.
                    mediaProjection.unregisterCallback(projectionCallback);
                    projectionCallback = null;
                }
                mediaProjection.stop();
                mediaProjection = null;
                stopped = false;
            } else {
                //已经stop了，不再stop,避免抛出异常
            }
        }
        if (null != projectionManager) {
            projectionManager = null;
        }
        // true also removes the foreground notification.
        stopForeground(true);

        super.onDestroy();
    }

    /**
     * Binder handed to clients; serviceReference reaches the service without keeping it alive.
     */
    public static class ServiceBinder extends Binder {
        public WeakReference serviceReference;

        public ServiceBinder(MediaProjectionService service) {
            this.serviceReference = new WeakReference<>(service);
        }

    }
}
