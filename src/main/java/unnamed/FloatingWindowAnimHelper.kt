/*
 * Returns the animator unstarted, so the caller must call start(); with the linear interpolator
 * the fraction grows evenly, so 150 ms in gives 0.5.
 */
package unnamed

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

/**
 * 300ms 线性动画，将进度（0→1）回调给 onUpdate。
 */
object FloatingWindowAnimHelper {
    private fun dispatchUpdate(onUpdate: (Float) -> Unit, animator: ValueAnimator) {
        onUpdate(animator.animatedFraction)
    }

    fun createAnimator(onUpdate: (Float) -> Unit): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            interpolator = LinearInterpolator()
            addUpdateListener { dispatchUpdate(onUpdate, it) }
        }
    }
}
