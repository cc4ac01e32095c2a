package com.evvemex.lv5.sdk.detect.distance;

import com.evvemex.lv5.sdk.detect.DetectActivity;

/**
 * Distance-flash detection (type 7).
 */
public class DistanceFlashFaceLivenessDetectActivity extends DetectActivity {
}
