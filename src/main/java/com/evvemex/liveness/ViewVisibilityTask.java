package com.evvemex.liveness;

import android.view.View;

import com.evvemex.lv5.sdk.detect.actionflash.ActionFlashLivenessActivity;

/**
 * Makes the activity's hiddenView visible; it touches a view, so it must run
 * on the UI thread.
 */
public class ViewVisibilityTask implements Runnable {
    public final ActionFlashLivenessActivity activity;

    public ViewVisibilityTask(ActionFlashLivenessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hiddenView.setVisibility(View.VISIBLE); // 显示视图
    }
}
