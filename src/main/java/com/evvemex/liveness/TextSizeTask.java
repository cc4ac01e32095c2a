/*
 * Touches the activity's hint view, so it belongs on the UI thread.
 */
package com.evvemex.liveness;

import android.util.TypedValue;

import com.evvemex.lv5.sdk.detect.color.FlashLivenessActivity;

/**
 * Sets the hint text to 15 sp and stores its height.
 */
public class TextSizeTask implements Runnable {
    public final FlashLivenessActivity activity;

    public TextSizeTask(FlashLivenessActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        // Zero is MeasureSpec.UNSPECIFIED for both axes, so the measured height is the text's
        // natural height at 15 sp, free of layout limits.
        activity.hintTextView.measure(0, 0);
        activity.hintTextHeight = activity.hintTextView.getMeasuredHeight();
    }
}
