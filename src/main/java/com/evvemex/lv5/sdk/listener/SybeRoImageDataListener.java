package com.evvemex.lv5.sdk.listener;

import java.util.HashMap;

/**
 * Mode 3: receives the image data of a successful detection.
 */
public interface SybeRoImageDataListener {
    void onImageData(HashMap extraData, byte[] data);
}
