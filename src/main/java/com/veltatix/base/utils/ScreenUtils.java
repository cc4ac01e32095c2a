/*
 * Converts by the display density: at density 2.75, dp2px of 10 rounds 27.5 to 28, and pxToDp(28)
 * gives about 10.18.
 */
package com.veltatix.base.utils;

import android.content.Context;

public class ScreenUtils {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
