/*
 * Polls a horizontal scroll view's offset every DRAG_SENSITIVITY_MS while tracking. Each poll that
 * finds movement reports the change through onDragDelta and schedules the next poll. The first
 * still poll stops tracking and reports the drag flag through onDragEnd.
 */
package com.veltatix.plugin.view.template_time_line

import android.widget.HorizontalScrollView

/**
 * 功能：监听 HorizontalScrollView 的拖拽状态和实时偏移变化
 */
class ScrollDragWatcher(
    private val scrollView: HorizontalScrollView,
    private val onDragDelta: (deltaX: Int) -> Unit,
    private val onDragEnd: (dragging: Boolean) -> Unit
) {
    private var lastScrollX = 0
    private var isDragging = false
    private var isTracking = false

    private val scrollChecker = object : Runnable {
        override fun run() {
            val nowX = scrollView.scrollX
            // The delta is taken from the last reported position, so a move from 100 to 130 to 145
            // reports 30, then 15.
            val dx = nowX - lastScrollX

            if (isTracking) {
                if (dx != 0) {
                    // 正在拖动
                    onDragDelta(dx)
                    lastScrollX = nowX
                    scrollView.postDelayed(this, DRAG_SENSITIVITY_MS)
                } else {
                    // 停止滚动 -> 结束拖动
                    isTracking = false
                    onDragEnd(isDragging)
                    isDragging = false
                }
            }
        }
    }

    companion object {
        private const val DRAG_SENSITIVITY_MS = 16L // 对应 ~60FPS 采样频率
    }
}
