// Stand-in for the Meishe engine's com.meicam.sdk.NvsCaption (closed native SDK, not served): a text with
// its style, scale and translation as data. Coordinates have their origin at the frame's centre, y up.
package com.meicam.sdk;

import android.graphics.PointF;

import java.util.Arrays;
import java.util.List;

public class NvsCaption extends NvsObject {
    final NvsTimeline timeline;
    private String text;
    private int textAlignment;
    private NvsColor textColor = new NvsColor(1, 1, 1, 1);
    private String fontFilePath = "";
    private float scaleX = 1, scaleY = 1;
    private int weight = 400;
    private final PointF translation = new PointF();

    NvsCaption(NvsTimeline timeline, String text) {
        this.timeline = timeline;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public NvsColor getTextColor() {
        return textColor;
    }

    public void setTextColor(NvsColor textColor) {
        this.textColor = textColor;
    }

    public void setFontByFilePath(String fontFilePath) {
        this.fontFilePath = fontFilePath;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void translateCaption(PointF offset) {
        translation.offset(offset.x, offset.y);
    }

    /**
     * The text's box: top-left, bottom-left, bottom-right, top-right. One line of text is a
     * twentieth of the frame's shorter side high, each character 0.6 of that wide, times the scale.
     */
    public List<PointF> getCaptionBoundingVertices(int boundingType) {
        NvsVideoResolution res = timeline.getVideoRes();
        float lineHeight = Math.min(res.imageWidth, res.imageHeight) / 20f;
        float halfWidth = Math.max(1, text == null ? 0 : text.length()) * lineHeight * 0.6f * scaleX / 2;
        float halfHeight = lineHeight * scaleY / 2;
        return box(translation, halfWidth, halfHeight);
    }

    static List<PointF> box(PointF centre, float halfWidth, float halfHeight) {
        return Arrays.asList(new PointF(centre.x - halfWidth, centre.y + halfHeight),
                new PointF(centre.x - halfWidth, centre.y - halfHeight),
                new PointF(centre.x + halfWidth, centre.y - halfHeight),
                new PointF(centre.x + halfWidth, centre.y + halfHeight));
    }
}
