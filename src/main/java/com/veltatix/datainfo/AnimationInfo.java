/*
 * A plain holder for a clip animation's path, type, enabled flag and start and end times, with a
 * field-by-field copy.
 */
package com.veltatix.datainfo;

/**
 * Title: AnimationInfo
 * <p>
 * Description: 动画信息
 * </p>
 */
public class AnimationInfo implements Cloneable{
    /**
     * 是否启用
     */
    public boolean enabled;
    /**
     * 动画路径
     */
    public String path;
    /**
     * 动画开始时间
     */
    public long startTime;
    /**
     * 动画结束时间
     */
    public long endTime;
    /**
     * 动画类型
     */
    public int type;

    @Override
    public AnimationInfo clone() {
        AnimationInfo animationInfo = null;
        try {
            // Object.clone copies each field, and because they are primitives and an immutable
            // String, the copy shares nothing that can change. Null is returned only if cloning
            // were refused, which Cloneable prevents.
            animationInfo = (AnimationInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return animationInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
