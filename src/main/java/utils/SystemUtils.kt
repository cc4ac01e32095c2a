package utils

import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import kotlin.math.roundToInt

/**
 * Device facts that need no context: the screen is read from the system display metrics.
 */
object SystemUtils {
    fun getCpuAbis(): Array<String> = Build.SUPPORTED_ABIS

    /** dp to px, rounded. */
    fun toPixels(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics).roundToInt()

    fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
