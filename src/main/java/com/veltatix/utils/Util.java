package com.veltatix.utils;

import android.graphics.Bitmap;

import com.meicam.sdk.NvsVideoResolution;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class Util {
    /**
     * The resolution for an aspect code of StoryboardUtil.AspectRatio, 720 pixels on the shorter
     * side; any other code (0 included) gives the default 9:16.
     */
    public static NvsVideoResolution getResolution(int ratio) {
        float widthByHeight = StoryboardUtil.AspectRatio.ASPECT_9V16.getRatio();
        for (StoryboardUtil.AspectRatio aspect : StoryboardUtil.AspectRatio.values()) {
            if (StoryboardUtil.AspectRatio.getAspect(aspect.getRatio()) == ratio) {
                widthByHeight = aspect.getRatio();
            }
        }
        NvsVideoResolution resolution = new NvsVideoResolution();
        resolution.imageWidth = widthByHeight >= 1 ? Math.round(720 * widthByHeight) / 4 * 4 : 720;
        resolution.imageHeight = widthByHeight >= 1 ? 720 : Math.round(720 / widthByHeight) / 2 * 2;
        return resolution;
    }

    /**
     * Writes the bitmap as a JPEG; false for a null bitmap or when it cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }
}
