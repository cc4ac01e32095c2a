/*
 * Takes the grant text from ConfigFactory. On agreement it launches with the detect type from
 * AppContextHolder's init result and the manager's config. Back instead reports to the manager,
 * and either path then finishes this screen.
 */
package com.evvemex.lv5.sdk.detect.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.evvemex.liveness.AppContextHolder;
import com.evvemex.liveness.ConfigFactory;
import com.evvemex.liveness.Constants;
import com.evvemex.liveness.LivenessManagerBase;
import com.evvemex.liveness.SybeRoDetectManager;
import com.evvemex.lv5.sdk.manager.management.FaceLivenessLiveDetector;
import com.ralderex.live.R;

/**
 * The grant page the server asked for: shows its text; agreeing opens the detection screen of the
 * session's detect type, back declines and ends the session as STOP_DEFAULT.
 */
public class GrantActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveness_grant);
        ConfigFactory factory = ConfigFactory.getInstance(this);
        ((TextView) findViewById(R.id.grant_text)).setText(factory.grantData);
        findViewById(R.id.grant_agree).setOnClickListener(v -> {
            // Both grant fields are cleared before launching, so the factory no longer holds a
            // pending grant.
            factory.grantFlag = false;
            factory.grantData = null;
            SybeRoDetectManager manager = SybeRoDetectManager.ManagerHolder.instance;
            LivenessManagerBase.launchLiveness(this, AppContextHolder.Holder.instance.initResult.getDetectType().getIndex(), manager.config, null);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // The detector is released before the manager is told, and the stop carries no file info
        // or data.
        FaceLivenessLiveDetector.getInstance().release();
        SybeRoDetectManager manager = SybeRoDetectManager.ManagerHolder.instance;
        manager.handleLivenessOnResult(Constants.STOP_DEFAULT.code, Constants.STOP_DEFAULT.message, manager.bizToken, null, null, null);
        finish();
    }
}
