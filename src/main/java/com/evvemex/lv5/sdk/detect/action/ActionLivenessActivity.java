package com.evvemex.lv5.sdk.detect.action;

import com.evvemex.lv5.sdk.detect.DetectActivity;

/**
 * Action detection (type 2).
 */
public class ActionLivenessActivity extends DetectActivity {
}
