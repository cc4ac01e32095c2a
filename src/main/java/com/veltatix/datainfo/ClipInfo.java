/*
 * A mutable description of one timeline clip: source paths, trim points, speed, volume, transform
 * and layout values, and the captions, stickers, effects, mask, background, color correction,
 * animation, cut and keyframes attached to it. Fields are public and mirrored by plain getters and
 * setters that store references as given. clone creates a fresh ClipInfo and copies fields across,
 * deep-copying some attachments and sharing others.
 */
package com.veltatix.datainfo;

import android.graphics.RectF;

import com.veltatix.edit.data.ChangeSpeedCurveInfo;
import com.veltatix.edit.data.mask.MaskInfoData;
import com.veltatix.engine.bean.CutData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Title: ClipInfo
 * <p>
 * Description: 片段描述类
 * </p>
 */
public class ClipInfo {
    public int index;
    public String path;
    public String sourcePath;
    public int type = 2001;
    public float volume = 1.0f;
    public boolean enabled = true;
    public boolean muted;
    /**
     * Both trim points start at -1 until setInPoint and setOutPoint assign them.
     */
    public long inPoint = -1;
    public long outPoint = -1;
    public float speedRatio = 1.0f;
    public int level;
    /**
     * captions and stickers have no initializer and start null, unlike effects, which starts as an
     * empty list; clone checks both for null before copying them.
     */
    public List<CaptionInfo> captions ;
    public List<StickerInfo> stickers;
    public int rotation;
    public MaskInfoData mask;
    public int startIndex = -2;
    public int endIndex = -2;
    /**
     * A raw list whose element type this class does not fix.
     */
    public List effects = new ArrayList<>();
    public long position;
    /** Where the clip starts on the timeline. */
    public long startTime;
    public BackGroundInfo background;
    public float offsetX, offsetY;
    public CorrectionColorInfo colorCorrection;
    public AnimationInfo animation;
    public CutData cut;
    public long lastModified;
    public ChangeSpeedCurveInfo speedCurve;
    /**
     * RectF is mutable and clone shares these references, so editing a rectangle in place changes
     * it for the original and every copy.
     */
    public RectF cropRect;
    public RectF displayRect;
    public boolean hidden;
    public boolean flipped=false;
    public int layer=0;
    /**
     * speedRatio is a float with accessors that clone uses, while speed and pitch are doubles
     * reached only through their public fields.
     */
    public double speed=1.0;
    public double pitch=1.0;
    /**
     * The field is final, so the list object stays the same for the clip's lifetime even though
     * its contents can change; clone does not copy it.
     */
    public final List markers = new ArrayList<>();
    /**
     * A raw TreeMap ordered by an ascending Long comparator. Keys must be Long, because any other
     * key type fails with ClassCastException when put, and a null key throws NullPointerException.
     */
    public Map keyFrames = new TreeMap<>(new Comparator<Long>() {
        @Override
        public int compare(Long o1, Long o2) {
            return o1.compareTo(o2);
        }
    });
    public float scale = 1.0f;
    /**
     * A natural-order TreeMap, so keys must be mutually Comparable and non-null.
     */
    public Map extras = new TreeMap<>();

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public float getSpeedRatio() {
        return speedRatio;
    }

    public ChangeSpeedCurveInfo getSpeedCurve() {
        return speedCurve;
    }

    /**
     * Returns the live list, which is also shared with any clone of this clip.
     */
    public List getEffects() {
        return effects;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHidden() {
        return hidden;
    }


    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setCut(CutData cut) {
        this.cut = cut;
    }

    public AnimationInfo getAnimation() {
        return animation;
    }

    public void setAnimation(AnimationInfo animation) {
        this.animation = animation;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMask(MaskInfoData mask) {
        this.mask = mask;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDisplayRect(RectF displayRect) {
        this.displayRect = displayRect;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * No check against outPoint; the pair is stored as given.
     */
    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * setEffects, setKeyFrames and setSpeedCurve receive this clip's own objects, so adding an
     * effect or keyframe to the copy, or editing its speed curve, also changes the original. By
     * contrast, stickers and captions get fresh lists of per-item clones.
     */
    @Override
    public ClipInfo clone() {
        ClipInfo clipInfo = new ClipInfo();
        clipInfo.setIndex(this.getIndex());
        // flipped and layer have no setters, so the public fields are assigned directly.
        clipInfo.flipped = this.flipped;
        clipInfo.layer = this.layer;
        clipInfo.setPath(this.getPath());
        clipInfo.setMuted(this.isMuted());
        clipInfo.setVolume(this.getVolume());
        clipInfo.setEnabled(this.isEnabled());
        clipInfo.setSpeedCurve(this.getSpeedCurve());
        clipInfo.setInPoint(this.getInPoint());
        clipInfo.setOutPoint(this.getOutPoint());
        clipInfo.setKeyFrames(this.getKeyFrames());
        clipInfo.setSpeedRatio(this.getSpeedRatio());
        clipInfo.setLevel(this.getLevel());
        clipInfo.setRotation(this.getRotation());
        clipInfo.setStartIndex(this.getStartIndex());
        clipInfo.setEndIndex(this.getEndIndex());
        clipInfo.setEffects(this.getEffects());
        clipInfo.setPosition(this.getPosition());
        clipInfo.setSourcePath(this.getSourcePath());
        clipInfo.setType(this.getType());
        clipInfo.setHidden(this.isHidden());
        clipInfo.setCropRect(this.getCropRect());
        clipInfo.setDisplayRect(this.getDisplayRect());
        clipInfo.setOffsetX(this.getOffsetX());
        clipInfo.setOffsetY(this.getOffsetY());
        clipInfo.setEffects(this.getEffects());

        // Each nested object is cloned only when present, so a null attachment stays null on the
        // copy instead of throwing.
        AnimationInfo animationInfo = this.getAnimation();
        if (animationInfo != null) {
            clipInfo.setAnimation(animationInfo.clone());
        }
        CutData cutInfo = this.getCut();
        if (cutInfo != null) {
            clipInfo.setCut(cutInfo.clone());
        }
        // A fresh list holds a clone of every sticker in the same order; a null element in the
        // source list would throw NullPointerException.
        List<StickerInfo> stickerInfos = this.getStickers();
        if (stickerInfos != null) {
            List<StickerInfo> clonedStickers = new ArrayList<>();
            for (int i = 0; i < stickerInfos.size(); i++) {
                clonedStickers.add(stickerInfos.get(i).clone());
            }
            clipInfo.setStickers(clonedStickers);
        }
        List<CaptionInfo> captionInfoList = this.getCaptions();
        if (captionInfoList != null) {
            List<CaptionInfo> clonedCaptions = new ArrayList<>();
            // Each caption goes through CaptionInfo.clone, so its points and keyframe values
            // remain shared with the original caption.
            for (int i = 0; i < captionInfoList.size(); i++) {
                clonedCaptions.add(captionInfoList.get(i).clone());
            }
            clipInfo.setCaptions(clonedCaptions);
        }
        MaskInfoData maskInfo = this.getMask();
        if (maskInfo != null) {
            clipInfo.setMask(maskInfo.clone());
        }
        BackGroundInfo backGroundInfo = this.getBackground();
        if (backGroundInfo != null) {
            clipInfo.setBackground(backGroundInfo.clone());
        }
        CorrectionColorInfo correctionInfo = this.getColorCorrection();
        if (correctionInfo != null) {
            clipInfo.setColorCorrection(correctionInfo.clone());
        }
        clipInfo.setLastModified(this.getLastModified());
        return clipInfo;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public BackGroundInfo getBackground() {
        return background;
    }

    public void setBackground(BackGroundInfo background) {
        this.background = background;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public List<CaptionInfo> getCaptions() {
        return captions;
    }

    /**
     * Stores the list itself; only clone replaces it with per-caption copies.
     */
    public void setCaptions(List<CaptionInfo> captions) {
        this.captions = captions;
    }

    public List<StickerInfo> getStickers() {
        return stickers;
    }

    public void setStickers(List<StickerInfo> stickers) {
        this.stickers = stickers;
    }

    public CorrectionColorInfo getColorCorrection() {
        return colorCorrection;
    }

    public void setColorCorrection(CorrectionColorInfo colorCorrection) {
        this.colorCorrection = colorCorrection;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setEffects(List effects) {
        this.effects = effects;
    }

    public CutData getCut() {
        return cut;
    }

    public void setSpeedRatio(float speedRatio) {
        this.speedRatio = speedRatio;
    }

    public long getPosition() {
        return position;
    }

    /**
     * Returns the live map, which clone passes on to the copy as the same object.
     */
    public Map getKeyFrames() {
        return keyFrames;
    }

    /**
     * Replaces the whole map, so a map passed in keeps whatever ordering and comparator it was
     * built with.
     */
    public void setKeyFrames(Map keyFrames) {
        this.keyFrames = keyFrames;
    }

    public String getPath() {
        return path;
    }

    public void setSpeedCurve(ChangeSpeedCurveInfo speedCurve) {
        this.speedCurve = speedCurve;
    }

    public int getType() {
        return type;
    }

    public long getLastModified() {
        return lastModified;
    }

    public MaskInfoData getMask() {
        return mask;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getLevel() {
        return level;
    }

    public RectF getDisplayRect() {
        return displayRect;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public int getRotation() {
        return rotation;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
