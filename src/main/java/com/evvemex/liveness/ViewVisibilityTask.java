package com.evvemex.liveness;

import com.evvemex.lv5.sdk.detect.actionflash.ActionFlashLivenessActivity;

/**
 * Makes the activity's hiddenView visible (0 is View.VISIBLE); it touches a view, so it must run
 * on the UI thread.
 */
public class ViewVisibilityTask implements Runnable {
    public final ActionFlashLivenessActivity activity;

    public ViewVisibilityTask(ActionFlashLivenessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hiddenView.setVisibility(0); // 显示视图
    }
}
