package com.evvemex.lv5.sdk.detect.actionflash;

import android.os.Bundle;
import android.view.View;

import com.evvemex.liveness.ViewVisibilityTask;
import com.evvemex.lv5.sdk.detect.DetectActivity;
import com.ralderex.live.R;

/**
 * Action-flash detection (type 5): the flash light, hidden at first, shows once detection runs.
 */
public class ActionFlashLivenessActivity extends DetectActivity {
    public View hiddenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hiddenView = findViewById(R.id.hidden_view);
        hiddenView.post(new ViewVisibilityTask(this));
    }
}
