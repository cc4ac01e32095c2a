/*
 * A mutable description of one caption: its text, font, styling, padding, shadow and outline
 * settings, placement, track, time span, and a time-ordered map of keyframes. Most fields are
 * public and also reachable through plain getter and setter pairs. The setters store whatever
 * reference they are given, so point, list and keyframe objects can end up shared between
 * captions. clone builds a fresh instance and copies values across through those setters, and the
 * copy gets its own subtitle list and keyframe map.
 */
package com.veltatix.datainfo;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Title: CaptionInfo
 * <p>
 * Description: 字幕描述类
 * </p>
 */
public class CaptionInfo {
    /**
     * This non-final static is the initial value of animationType and of many int fields below.
     * Field initializers read it at construction, so changing it affects only captions created
     * afterwards.
     */
    public static int defaultAlign = 0;
    public static int defaultLayer = 1;
    public int animationType = defaultAlign;
    public int animationDuration = 100;
    public String  text;
    public int fontId;
    public int alignment;
    public int spacing;
    public int shadowIndex;
    public PointF offsetPoint;
    /**
     * fontName, fillColor, highlightColor, animationName, styleTag and tag start as empty strings.
     * text, fontPath, fontFamily, styleName, strokeColor, title and both points start null, so
     * their getters return null on a fresh instance.
     */
    public String fontName = "";
    public String fontPath;
    public String fontFamily;
    public String styleName;
    public String strokeColor;
    /**
     * Captions start visible, and enabled, declared further down, also starts true.
     */
    public boolean visible = true;

    public int leftPadding = defaultAlign;
    public int rightPadding = defaultAlign;
    public int topPadding = defaultAlign;
    public int bottomPadding = defaultAlign;
    public int letterSpacing = defaultAlign;
    public int lineSpacing = defaultAlign;
    public int strokeWidth = defaultAlign;
    public int shadowOffset = defaultAlign;
    public int outlineColor = defaultAlign;
    public int backgroundColor = defaultAlign;
    public boolean bold;
    public boolean underline;
    public boolean strikethrough;
    public boolean italic;
    public String fillColor = "";
    public String highlightColor = "";
    public int textSize = 100;
    /**
     * alpha is an int starting at 100, kept apart from the float opacity, which starts at 1.0f;
     * the two are stored and read independently.
     */
    public int alpha = 100;
    public float shadowAlpha;
    public float shadowRadius;
    public int glowRadius = defaultAlign;
    public float lineHeight = 8;
    public float maxWidth = -1.0f;
    public int maxLines;
    public float outlineWidth;
    /**
     * This is a raw List with no element type. setSubtitleLines replaces the reference rather than
     * copying the list.
     */
    public List subtitleLines = new ArrayList<>();
    public float opacity = 1.0f;
    public String title = null;
    public float positionX = 1.0f, positionY = 1.0f;
    public float scaleX;
    public float skewX, skewY;
    /**
     * Stays -1 until setTrackIndex assigns a track.
     */
    public int trackIndex = -1;
    /**
     * Both times start at 0, which gives an empty span until they are set.
     */
    public long startTime=0,endTime=0;
    /**
     * The map is sorted by keyframe time through an ascending Long comparator, so iteration, as in
     * clone, runs from the earliest time to the latest, and one time holds at most one keyframe.
     * putKeyFrame takes a primitive long, which keeps null keys away from the comparator.
     */
    public Map<Long, KeyFrameInfo> keyFrameMap = new TreeMap<>(new Comparator<Long>() {
        @Override
        public int compare(Long o1, Long o2) {
            // o1.compareTo(o2) gives plain ascending order; swapping the operands would make
            // iteration and clone run latest-first.
            return o1.compareTo(o2);
        }
    });
    public PointF originPoint;

    public String tag = "";

    public CaptionInfo() {
        keyFrameMap.clear();
    }


    public void setText(String text) {
        this.text = text;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setShadowIndex(int shadowIndex) {
        this.shadowIndex = shadowIndex;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Keeps the caller's PointF object itself, so later changes to that object move this caption's
     * offset too.
     */
    public void setOffsetPoint(PointF offsetPoint) {
        this.offsetPoint = offsetPoint;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getFontId() {
        return fontId;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getShadowIndex() {
        return shadowIndex;
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Builds a new caption through setters rather than Object.clone, since this class does not
     * implement Cloneable. Scalars and strings are copied by value, while originPoint and
     * offsetPoint stay the same PointF objects as in this caption. The subtitle list copy throws
     * NullPointerException if subtitleLines was set to null.
     */
    @Override
    public CaptionInfo clone() {
        CaptionInfo captionInfo = new CaptionInfo();
        // Copy order does not matter, because each setter writes one field with no checks or side
        // effects.
        captionInfo.setTitle(this.getTitle());
        captionInfo.setOriginPoint(this.getOriginPoint());
        captionInfo.setScaleX(this.getScaleX());
        captionInfo.setPositionX(this.getPositionX());
        captionInfo.setPositionY(this.getPositionY());
        captionInfo.setOffsetPoint(this.getOffsetPoint());
        captionInfo.setSkewX(this.getSkewX());
        captionInfo.setSkewY(this.getSkewY());
        captionInfo.setTrackIndex(this.getTrackIndex());
        captionInfo.setStartTime(this.getStartTime());
        captionInfo.setEndTime(this.getEndTime());
        captionInfo.setMaxLines(this.getMaxLines());
        captionInfo.setFontId(this.getFontId());
        captionInfo.setTag(this.getTag());
        captionInfo.setText(this.getText());
        captionInfo.setFontPath(this.getFontPath());
        captionInfo.setFontFamily(this.getFontFamily());
        captionInfo.setStyleName(this.getStyleName());
        captionInfo.setStrokeColor(this.getStrokeColor());
        captionInfo.setAlignment(this.getAlignment());
        captionInfo.setShadowIndex(this.getShadowIndex());
        captionInfo.setSpacing(this.getSpacing());
        captionInfo.setVisible(this.isVisible());
        captionInfo.setFontName(this.getFontName());


        captionInfo.setFillColor(this.getFillColor());
        captionInfo.setShadowAlpha(this.getShadowAlpha());
        captionInfo.setShadowRadius(this.getShadowRadius());
        captionInfo.setTextSize(this.getTextSize());
        captionInfo.setAlpha(this.getAlpha());
        captionInfo.setBold(this.isBold());
        captionInfo.setAnimationName(this.getAnimationName());
        captionInfo.setAnimationDuration(this.getAnimationDuration());
        captionInfo.setLineHeight(this.getLineHeight());
        captionInfo.setStyleTag(this.getStyleTag());
        captionInfo.setEnabled(this.isEnabled());
        captionInfo.setUnderline(this.isUnderline());
        captionInfo.setStrikethrough(this.isStrikethrough());
        captionInfo.setItalic(this.isItalic());
        // The copy gets its own subtitleLines list, so adding or removing lines in one does not
        // touch the other.
        captionInfo.setSubtitleLines(new ArrayList<>(this.subtitleLines));

        captionInfo.setOutlineWidth(this.getOutlineWidth());
        captionInfo.setStrikethrough(this.isStrikethrough());
        captionInfo.setHighlightColor(this.getHighlightColor());
        captionInfo.setMaxWidth(this.getMaxWidth());
        captionInfo.setTag(this.getTag());

        captionInfo.setLeftPadding(getLeftPadding());
        captionInfo.setRightPadding(getRightPadding());
        captionInfo.setTopPadding(getTopPadding());
        captionInfo.setBottomPadding(getBottomPadding());
        captionInfo.setLetterSpacing(getLetterSpacing());
        captionInfo.setStrokeWidth(getStrokeWidth());
        captionInfo.setGlowRadius(getGlowRadius());
        captionInfo.setAnimationType(getAnimationType());
        captionInfo.setShadowOffset(getShadowOffset());
        captionInfo.setOutlineColor(getOutlineColor());
        captionInfo.setBackgroundColor(getBackgroundColor());
        captionInfo.setLineSpacing(getLineSpacing());
        // The entries go into the copy's own TreeMap in ascending time order, so adding or
        // removing keyframes on the copy leaves this caption's map unchanged.
        Map<Long, KeyFrameInfo> map = this.getKeyFrameMap();
        Set<Map.Entry<Long, KeyFrameInfo>> entries = map.entrySet();
        if (!entries.isEmpty()) {
            for (Map.Entry<Long, KeyFrameInfo> entry : entries) {
                // The fresh copy's map is never null here, so putKeyFrame always stores the entry.
                captionInfo.putKeyFrame(entry.getKey(), entry.getValue());
            }
        }
        return captionInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }


    /**
     * Stores the given PointF itself, so changes made to that object later also change this
     * caption's origin.
     */
    public void setOriginPoint(PointF originPoint) {
        this.originPoint = originPoint;
    }

    public String getTitle() {
        return this.title;
    }

    public float getPositionX() {
        return this.positionX;
    }

    public float getPositionY() {
        return this.positionY;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public PointF getOffsetPoint() {
        return this.offsetPoint;
    }

    public int getTrackIndex() {
        return this.trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * No check ties startTime to endTime; a start after the end is stored unchanged.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public PointF getOriginPoint() {
        return this.originPoint;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return this.fontName;
    }

    /**
     * Stored as given, with no range enforced, so zero or negative sizes pass through.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public void setBold(boolean isBold) {
        this.bold = isBold;
    }

    public boolean isBold() {
        return this.bold;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }


    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public float getShadowAlpha() {
        return this.shadowAlpha;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowRadius() {
        return this.shadowRadius;
    }

    /**
     * No clamping; any int is kept as is.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public String getAnimationName() {
        return this.animationName;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    public int getAnimationType() {
        return animationType;
    }

    public int getAnimationDuration() {
        return this.animationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    /**
     * Although it is declared below the methods, Java runs all field initializers in source order
     * before the constructor body, so animationName already holds its initial value when the
     * constructor runs.
     */
    public String animationName = "";

    public String getStyleName() {
        return styleName;
    }

    /**
     * Entries are keyed by time, so a second keyframe at the same time replaces the first. If
     * keyFrameMap has been set to null through its public field, the keyframe is silently dropped.
     */
    public void putKeyFrame(long time, KeyFrameInfo keyFrameInfo) {
        if (keyFrameMap != null) {
            keyFrameMap.put(time, keyFrameInfo);
        }
    }

    /**
     * Returns the live map, so a caller's changes show up in this caption and in any clone made
     * afterwards.
     */
    public Map<Long, KeyFrameInfo> getKeyFrameMap() {
        return keyFrameMap;
    }

    public String getStyleTag() {
        return this.styleTag;
    }

    public void setStyleTag(String styleTag) {
        this.styleTag = styleTag;
    }
    /**
     * Like animationName, these are initialized before the constructor body despite their
     * position.
     */
    public boolean enabled = true;
    public String styleTag = "";

    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public float getSkewX() {
        return skewX;
    }

    public float getSkewY() {
        return skewY;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
    }

    public void setSkewY(float skewY) {
        this.skewY = skewY;
    }

    public String getText() {
        return text;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stores the reference as given, so the caller and this caption share the list afterwards.
     */
    public void setSubtitleLines(List subtitleLines) {
        this.subtitleLines = subtitleLines;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getSubtitleLines() {
        return subtitleLines;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(String highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public float getOutlineWidth() {
        return this.outlineWidth;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getShadowOffset() {
        return shadowOffset;
    }

    public void setShadowOffset(int shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getGlowRadius() {
        return glowRadius;
    }

    public void setGlowRadius(int glowRadius) {
        this.glowRadius = glowRadius;
    }

    /**
     * opacity has no setter, so it changes only through the public field; it starts at 1.0f.
     */
    public float getOpacity() {
        return opacity;
    }
}
