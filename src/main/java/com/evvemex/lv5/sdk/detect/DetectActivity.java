/*
 * Runs one detection screen: onCreate gives the shared detector a new preview texture and starts a
 * countdown, and the detector reports back through this listener. The first onResult closes the
 * screen and forwards the outcome to SybeRoDetectManager. The countdown, the back key and onStop
 * each end the session by a different path. The done flag keeps a result from being handled twice
 * and stops a background stop from being reported afterwards.
 */
package com.evvemex.lv5.sdk.detect;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.widget.TextView;

import com.evvemex.liveness.AppContextHolder;
import com.evvemex.liveness.CountdownTimerHelper;
import com.evvemex.liveness.DetectSession;
import com.evvemex.liveness.SybeRoDetectManager;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessStopDetectType;
import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDetectListener;
import com.evvemex.lv5.sdk.manager.management.FaceLivenessLiveDetector;
import com.ralderex.live.R;

import java.util.HashMap;

/**
 * The detection screen: camera preview, hint and countdown. It starts detection on its preview
 * texture and hands the result to the manager. Without a verdict at half the countdown the session
 * ends with what the engine has; back cancels, leaving the app stops as TYPE_GO_TO_BACKGROUND.
 */
public class DetectActivity extends Activity implements FaceLivenessDetectListener, CountdownTimerHelper.FinishListener {
    /**
     * At the 1000 ms tick used below, this gives 20 ticks.
     */
    public static final long COUNTDOWN_MS = 20000;
    public TextView hintTextView;
    public CountdownTimerHelper countdown;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveness_detect);
        hintTextView = findViewById(R.id.hint_text);
        TextureView preview = findViewById(R.id.preview);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        // Registered so that code going through AppContextHolder can find this screen; onDestroy
        // clears the reference again.
        AppContextHolder.Holder.instance.activity = this;
        // The listener is set before startDetect, so a message or result sent at once still
        // reaches this screen.
        FaceLivenessLiveDetector.getInstance().setDetectListener(this);
        FaceLivenessLiveDetector.getInstance().startDetect(texture);
        countdown = new CountdownTimerHelper(findViewById(R.id.countdown_text), COUNTDOWN_MS, 1000, this);
        countdown.start();
    }

    @Override
    public void onCountdownEnd() {
        DetectSession session = AppContextHolder.Holder.instance.session;
        // compareAndSet makes finish run only once, even when another path has already finished
        // the session.
        if (session.finished.compareAndSet(false, true)) {
            session.finish();
        }
    }

    @Override
    public void onBackPressed() {
        FaceLivenessLiveDetector.getInstance().stopDetect(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports a background stop only while no result has arrived and the screen is not closing
        // itself, so leaving after finish() goes unreported.
        if (!done && !isFinishing()) {
            FaceLivenessLiveDetector.getInstance().stopDetect(FaceLivenessStopDetectType.TYPE_GO_TO_BACKGROUND);
        }
    }

    @Override
    protected void onDestroy() {
        countdown.cancelTimer();
        // Clears the shared reference only while it still points here, so a newer screen that
        // registered itself keeps its entry.
        if (AppContextHolder.Holder.instance.activity == this) {
            AppContextHolder.Holder.instance.activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResult(int faceResult, String faceMessage, FacelivenessLocalFileInfo info, byte[] state, byte[] byteData) {
        if (done) {
            return;
        }
        done = true;
        countdown.cancelTimer();
        // Detached before forwarding, so the detector sends no more callbacks to a screen that is
        // closing.
        FaceLivenessLiveDetector.getInstance().setDetectListener(null);
        SybeRoDetectManager manager = SybeRoDetectManager.ManagerHolder.instance;
        manager.handleLivenessOnResult(faceResult, faceMessage, manager.bizToken, info, byteData, null);
        finish();
    }

    @Override
    public void onMessage(String message) {
        hintTextView.setText(message);
    }

    @Override
    public void onStepChanged(int index) {
    }

    @Override
    public void onProgress(int progress, int max) {
    }

    @Override
    public void onError(int error, int session) {
    }

    @Override
    public void onScore(float score) {
    }

    @Override
    public void onPreviewFrame(byte[] nv21Data, int previewWidth, int previewHeight) {
    }

    @Override
    public void onStatus(int status) {
    }

    @Override
    public void onExtraInfo(HashMap map) {
    }
}
