/*
 * Runs start-up and result reporting for the SDK through one process-wide instance reached by
 * getInstance. init sends the config request on a new thread using post and read, and stores the
 * server's grant settings in ConfigFactory. Back on the main looper it releases any earlier
 * DetectSession, builds a new one, publishes it in DetectState.current and calls the callbacks.
 * Detection reports back later through notifyState, which also moves to the main thread before it
 * reads detectListener. session stays null until the first init succeeds.
 */
package com.evvemex.liveness;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvemex.lv5.sdk.manager.bean.FaceLivenessInitResult;
import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;
import com.evvemex.lv5.sdk.manager.config.BaseFaceLivenessConfig;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDataSyncCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDetectListener;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitFailedCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitSuccessCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessRequestConfigCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessRequestConfigFinishCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The SDK runtime: loads the remote config from the liveness server, owns the one detection
 * session and hands every callback to the main thread.
 */
public class AppContextHolder {
    public static boolean debug;
    /**
     * Set true on init's success path; init never sets it back to false.
     */
    public static boolean detectStarted;

    public Context appContext;
    /**
     * Replaced on each successful init after the old session's resources are released; notifyState
     * reads its file info.
     */
    public DetectSession session;
    /**
     * Detect type from the last successful init.
     */
    public FaceLivenessInitResult initResult;
    public FaceLivenessDataSyncCallback dataSyncCallback;
    /**
     * notifyState reads this inside synchronized (this), so assignments made under the same
     * monitor are seen by that read.
     */
    public FaceLivenessDetectListener detectListener;
    /** The detection screen showing the session, set by the screen. */
    public Activity activity;
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whichever thread
     * calls init or notifyState.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the instance is built when this nested class is first loaded, and class
     * loading makes that thread-safe without locks.
     */
    public static final class Holder {
        public static final AppContextHolder instance = new AppContextHolder();
    }

    public static AppContextHolder getInstance() {
        return Holder.instance;
    }

    public Context getContext() {
        return appContext;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Posts {bizToken, language, region, extraInfo} to host/config on a worker thread. A 200 answer
     * gives the detect type and the grant settings, opens the camera in a new session and reports
     * success; any other status is AUTH_FAILED, an unreachable host or bad answer NETWORK_ERROR, and
     * a camera that cannot open STOP_DEVICE_NOT_SUPPORT.
     */
    public void init(Context context, BaseFaceLivenessConfig config, FaceLivenessInitSuccessCallback successCallback,
                     FaceLivenessInitFailedCallback failedCallback, FaceLivenessRequestConfigCallback requestConfigCallback) {
        // Keeps the application context rather than the caller's, so a short-lived Activity passed
        // in is not held by the singleton or the session.
        appContext = context.getApplicationContext();
        String token = config.bizToken;
        // The request runs off the main thread because Android does not allow network calls on it.
        new Thread(() -> {
            try {
                // A null extraInfo map becomes an empty object, so the extraInfo key is still
                // sent.
                JSONObject body = new JSONObject().put("bizToken", token).put("language", config.language)
                        .put("region", config.region).put("extraInfo", new JSONObject(config.extraInfo == null ? new HashMap<>() : config.extraInfo));
                HttpURLConnection connection = post(config.host + "/config", body.toString().getBytes(StandardCharsets.UTF_8));
                // The status is checked before any body is read and is added to the message, e.g.
                // "AUTH_FAILED HTTP 401".
                if (connection.getResponseCode() != 200) {
                    int status = connection.getResponseCode();
                    mainHandler.post(() -> failedCallback.onInitFailed(token, Constants.AUTH_FAILED.code, Constants.AUTH_FAILED.message + " HTTP " + status));
                    return;
                }
                // A missing or non-numeric detectType makes getInt throw JSONException, which
                // leads to the NETWORK_ERROR branch; the opt* reads fall back to false, "" and 0
                // instead.
                JSONObject remote = new JSONObject(read(connection.getInputStream()));
                ConfigFactory factory = ConfigFactory.getInstance(appContext);
                factory.grantFlag = remote.optBoolean("grant");
                factory.grantData = remote.optString("grantData");
                FaceLivenessInitResult result = new FaceLivenessInitResult(FaceLivenessInitResult.DetectType.of(remote.getInt("detectType")));
                // The session is built and the callbacks run on the main thread, so everything
                // they see is set before they are called.
                mainHandler.post(() -> {
                    try {
                        // The old session's recorder, camera and frame thread are released first,
                        // because the DetectSession constructor opens a camera itself.
                        if (session != null) {
                            session.releaseResources();
                        }
                        session = new DetectSession(appContext, config);
                    } catch (RuntimeException e) {
                        failedCallback.onInitFailed(token, Constants.STOP_DEVICE_NOT_SUPPORT.code, Constants.STOP_DEVICE_NOT_SUPPORT.message);
                        return;
                    }
                    session.recordType = remote.optInt("recordType");
                    // Published statically, so other code can reach the session through
                    // DetectState as well as through this holder.
                    DetectState.current = session;
                    initResult = result;
                    detectStarted = true;
                    // The optional config callback is told before onInitSuccess.
                    if (requestConfigCallback != null) {
                        requestConfigCallback.onRequestConfig(token, new FaceLivenessRequestConfigFinishCallback() {
                        });
                    }
                    successCallback.onInitSuccess(token, result);
                });
            } catch (IOException | JSONException | IllegalArgumentException e) {
                // This also covers connect and read timeouts (10 s each, set in post); the
                // exception's message is appended to the error text.
                mainHandler.post(() -> failedCallback.onInitFailed(token, Constants.NETWORK_ERROR.code, Constants.NETWORK_ERROR.message + " " + e.getMessage()));
            }
        }).start();
    }

    /**
     * Tells the detect listener, on the main thread, the session's end state with its files.
     */
    public void notifyState(Constants state, Object unused, byte[] data, HashMap extra) {
        // The file info is captured now, on the caller's thread, so a later replacement of the
        // session does not change which files this result reports; with no session the listener
        // gets null.
        FacelivenessLocalFileInfo info = session == null ? null : session.resultBuilder;
        mainHandler.post(() -> {
            FaceLivenessDetectListener listener;
            synchronized (this) {
                listener = detectListener;
            }
            // With no listener set, the result is dropped.
            if (listener == null) {
                return;
            }
            // Extra info, such as notifyError's errorCode map, reaches the listener before
            // onResult.
            if (extra != null) {
                listener.onExtraInfo(extra);
            }
            listener.onResult(state.code, state.message, info, data, data);
        });
    }

    /**
     * Opens a JSON POST with 10-second connect and read timeouts, writes the whole body and closes
     * the stream; the caller reads the status and the answer from the returned connection.
     */
    public static HttpURLConnection post(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return connection;
    }

    /**
     * Reads the stream to its end into memory and decodes it as UTF-8; try-with-resources closes
     * the input.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
