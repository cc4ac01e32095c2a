package com.veltatix.view;

import android.graphics.PointF;

/**
 * One-finger moves over the video while a caption or sticker is being edited (VeltaTixVideoView).
 */
public interface TouchEventListener {
    void onTouchMove(PointF point);
}
