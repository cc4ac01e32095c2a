/*
 * Writes the display cutout mode into the layout params' public field, mutating the caller's
 * object in place.
 */
package unnamed;

import android.view.WindowManager;

public abstract class WindowManagerLayoutParamsSetter {
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
