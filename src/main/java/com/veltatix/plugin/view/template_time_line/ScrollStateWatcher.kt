/*
 * Reports a HorizontalScrollView's scroll state as idle, touch or settling, driven by the touch
 * events its owner forwards to onTouchEvent. A down event switches to touch and cancels polling.
 * An up or cancel event switches to settling and polls the offset every 16 ms on the main thread;
 * once two polls in a row see the same position, the state becomes idle. The listener is called
 * only when the state actually changes.
 */
package com.veltatix.plugin.view.template_time_line

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import java.lang.ref.WeakReference

class ScrollStateWatcher(
    view: HorizontalScrollView,
    private val onScrollStateChanged: (Int) -> Unit
) {
    private var scrollState = SCROLL_STATE_IDLE
    private var isReleased = false
    private var isTouching = false

    private var scrollX = 0
    private var scrollY = 0

    /**
     * The view is held weakly, so a pending poll does not keep it alive; once the view is
     * collected, both the checker and onTouchEvent stop working.
     */
    private val viewRef = WeakReference(view)
    private val handler = Handler(Looper.getMainLooper())

    private val scrollChecker = object : Runnable {
        override fun run() {
            val v = viewRef.get() ?: return
            val currentX = v.scrollX
            val currentY = v.scrollY

            // Idle is reported only after the offset stays the same for one full 16 ms interval,
            // so settling ends once the content stops moving.
            if (currentX == scrollX && currentY == scrollY) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    scrollState = SCROLL_STATE_IDLE
                    isReleased = false
                    onScrollStateChanged(SCROLL_STATE_IDLE)
                }
            } else {
                scrollX = currentX
                scrollY = currentY
                handler.postDelayed(this, 16)
            }
        }
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        val v = viewRef.get() ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isTouching = true
                isReleased = false
                if (scrollState != SCROLL_STATE_TOUCH) {
                    scrollState = SCROLL_STATE_TOUCH
                    onScrollStateChanged(SCROLL_STATE_TOUCH)
                }
                handler.removeCallbacks(scrollChecker)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouching = false
                if (scrollState != SCROLL_STATE_SETTLING) {
                    scrollState = SCROLL_STATE_SETTLING
                    isReleased = true
                    onScrollStateChanged(SCROLL_STATE_SETTLING)
                }
                // The baseline is the offset at release. If nothing moves after the finger lifts,
                // the first poll already reports idle.
                scrollX = v.scrollX
                scrollY = v.scrollY
                handler.postDelayed(scrollChecker, 16)
            }
        }
        return false // 不拦截事件
    }

    /**
     * Removes any pending poll. Without this call, the main-looper handler keeps the queued
     * checker until it runs.
     */
    fun cancelScrollCheck() {
        handler.removeCallbacks(scrollChecker)
    }

    companion object {
        const val SCROLL_STATE_IDLE = 0
        const val SCROLL_STATE_TOUCH = 1
        const val SCROLL_STATE_SETTLING = 2
    }
}
