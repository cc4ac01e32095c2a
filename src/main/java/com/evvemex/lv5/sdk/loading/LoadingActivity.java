/*
 * Reads the config from the static detectConfig, which has to be set before this screen starts. It
 * builds the detector config from it, adds the stored SDK settings as extra info, and starts init.
 * On success it reports code 1000 and opens the screen for the chosen detect type; on failure it
 * reports the init error. Both paths finish this screen.
 */
package com.evvemex.lv5.sdk.loading;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.evvemex.liveness.ConfigFactory;
import com.evvemex.liveness.ConfigLoader;
import com.evvemex.liveness.LivenessManagerBase;
import com.evvemex.liveness.SybeRoDetectManager;
import com.evvemex.lv5.sdk.manager.SybeRoDetectConfig;
import com.evvemex.lv5.sdk.manager.config.BaseFaceLivenessConfig;
import com.evvemex.lv5.sdk.manager.management.FaceLivenessLiveDetector;

/**
 * The loading page: shows progress while the detector initializes with the config handed over in
 * detectConfig, then opens detection, or ends the session with the init failure.
 */
public class LoadingActivity extends Activity {
    public static SybeRoDetectConfig detectConfig;
    public static boolean fromPrivateConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        SybeRoDetectConfig config = detectConfig;
        SybeRoDetectManager manager = SybeRoDetectManager.ManagerHolder.instance;
        BaseFaceLivenessConfig faceLivenessConfig = ConfigFactory.createConfig(config);
        // A null base leaves the extra info holding only the entries from the settings store.
        faceLivenessConfig.setExtraInfo(ConfigLoader.load(this, null));
        FaceLivenessLiveDetector.getInstance().initDetector(this, faceLivenessConfig, (token, result) -> {
            // Code 1000 goes through notifyError even on success, and it is sent before the
            // detection screen opens.
            manager.notifyError(1000, "LIVENESS_FINISH");
            LivenessManagerBase.launchLiveness(this, result.getDetectType().getIndex(), config, null);
            finish();
        }, (token, code, message) -> {
            manager.notifyError(code, message);
            finish();
        });
    }
}
