/*
 * Holds a clip background's color, blur, image and mask paths, alpha, and its size and position
 * relative to the screen, and can copy itself through Object.clone.
 */
package com.veltatix.datainfo;

/**
 * Title: BackGroundInfo
 * <p>
 * Description: 背景
 * </p>
 */
public class BackGroundInfo implements Cloneable {

    /**
     * 背景颜色
     */
    public int color;
    /**
     * 背景模糊度
     */
    public float blurRadius;
    /**
     * 背景路径
     */
    public String imagePath;
    /**
     * 背景蒙板路径
     */
    public String maskPath;
    /**
     * 背景图透明度
     */
    public float alpha;
    /**
     * 背景图与屏幕比例的宽度
     */
    public float width;
    /**
     * 背景图与屏幕比例的高度
     */
    public float height;
    /**
     * 背景图与屏幕比例x方向的位置
     */
    public float positionX;
    /**
     * 背景图与屏幕比例y方向的位置
     */
    public float positionY;

    public static class BackgroundType {

    }

    /**
     * This is a shallow copy through Object.clone. Every field is a primitive or an immutable
     * String, so changing the copy never touches the original. On CloneNotSupportedException the
     * stack trace is printed and null is returned, which cannot happen while the class implements
     * Cloneable.
     */
    @Override
    public BackGroundInfo clone() {
        BackGroundInfo backGroundInfo = null;
        try {
            backGroundInfo = (BackGroundInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return backGroundInfo;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    /**
     * Setters exist only for alpha, size and position. Color, blur radius and the two paths are
     * written through their public fields.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public int getColor() {
        return color;
    }

    public float getBlurRadius() {
        return blurRadius;
    }
}
