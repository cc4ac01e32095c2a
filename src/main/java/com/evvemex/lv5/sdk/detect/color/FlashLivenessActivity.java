/*
 * Flash detection screen that posts a TextSizeTask to the hint view when AppFlags.longTipsMode is
 * set.
 */
package com.evvemex.lv5.sdk.detect.color;

import android.os.Bundle;

import com.evvemex.liveness.AppFlags;
import com.evvemex.liveness.TextSizeTask;
import com.evvemex.lv5.sdk.detect.DetectActivity;

/**
 * Flash detection (types 1 and 3); long tips get a smaller hint.
 */
public class FlashLivenessActivity extends DetectActivity {
    public int hintTextHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppFlags.longTipsMode) {
            // Posting runs the task on the UI thread after onCreate has returned.
            hintTextView.post(new TextSizeTask(this));
        }
    }
}
