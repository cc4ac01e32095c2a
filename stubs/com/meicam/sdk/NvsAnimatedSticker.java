// Stand-in for the Meishe engine's com.meicam.sdk.NvsAnimatedSticker (closed native SDK, not served): a
// packaged sticker with its scale and translation as data (origin at the frame's centre, y up).
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.List;

public class NvsAnimatedSticker extends NvsObject {
    private final String packageId;
    private final float halfWidth, halfHeight;
    private float scale = 1;
    private final PointF translation = new PointF();

    NvsAnimatedSticker(String packageId, float width, float height) {
        this.packageId = packageId;
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void translateAnimatedSticker(PointF offset) {
        translation.offset(offset.x, offset.y);
    }

    /** Top-left, bottom-left, bottom-right, top-right. */
    public List<PointF> getBoundingRectangleVertices() {
        return NvsCaption.box(translation, halfWidth * scale, halfHeight * scale);
    }
}
