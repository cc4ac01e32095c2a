/*
 * Draws a black rounded frame with a white grip at each end and lets the user drag either end to
 * set a range. The range is held in the view's FrameLayout margins: a drag moves leftMargin or
 * rightMargin, never below boxMargin, and reports both margins to updateWaveListener on each move
 * and once more on release. onLayout rebuilds the end paths that onDraw fills, and
 * setUseFullSong() resets both margins to boxMargin.
 */
package com.veltatix.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.veltatix.base.utils.ScreenUtils

/**
 * 播放波形选择的滑动块
 */
class WaveImageSliderView(
    context: Context,
    val boxMargin: Int,
    val touchWidth: Float,
    private val isNormalDuration: () -> Boolean,
    val updateWaveListener: (Int, Int, Float, Boolean, Boolean) -> Unit,
) : View(context) {

    private val cornerRadius: Float = ScreenUtils.dp2px(context, 8f).toFloat()
    private var lastTouchX = 0F
    private var leftHandle = true
    private val leftPath = Path()
    private val rightPath = Path()
    /**
     * Corner radii as x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so
     * only the outer corners of the left grip are rounded.
     */
    private val leftRadii = floatArrayOf(
        cornerRadius,
        cornerRadius,
        0f,
        0f,
        0f,
        0f,
        cornerRadius,
        cornerRadius
    )

    /**
     * Mirror of leftRadii, rounding only the right-hand corners of the right grip.
     */
    private val rightRadii = floatArrayOf(
        0f,
        0f,
        cornerRadius,
        cornerRadius,
        cornerRadius,
        cornerRadius,
        0f,
        0f
    )

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.FILL
    }

    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        strokeWidth = ScreenUtils.dp2px(context, 2f).toFloat()
        strokeCap = Paint.Cap.ROUND
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = ScreenUtils.dp2px(context, 3f).toFloat()
    }


    /**
     * Puts the margin touchWidth left of x; x = 100 with touchWidth = 24 gives leftMargin 76. It
     * does nothing before layout params exist and does not request a layout.
     */
    fun setLeftMargin(x: Float) {
        if (layoutParams == null) {
            return
        }
        val layoutParams = layoutParams as FrameLayout.LayoutParams
        layoutParams.leftMargin = (x - touchWidth).toInt()
    }

    /**
     * Same arithmetic as setLeftMargin(), applied to rightMargin.
     */
    fun setRightMargin(x: Float) {
        if (layoutParams == null) {
            return
        }
        val layoutParams = layoutParams as FrameLayout.LayoutParams
        layoutParams.rightMargin = (x - touchWidth).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets the outline by half the stroke width so the 3dp stroke stays inside the view
        // bounds.
        val border = strokePaint.strokeWidth / 2
        canvas.drawRoundRect(
            border, border, width - border, height - border, cornerRadius, cornerRadius, strokePaint
        )
        // Each white grip line sits in the middle of its end band and runs from a quarter to three
        // quarters of the height.
        val x1 = touchWidth / 2f
        canvas.drawPath(leftPath, fillPaint)
        canvas.drawLine(x1, height / 4f, x1, height * 3 / 4f, handlePaint)
        val x2 = width - touchWidth / 2f
        canvas.drawPath(rightPath, fillPaint)
        canvas.drawLine(x2, height / 4f, x2, height * 3 / 4f, handlePaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The paths depend on width and height, so they are rebuilt on every layout; before the
        // first layout they are empty and onDraw fills nothing.
        leftPath.reset()
        leftPath.addRoundRect(
            0f, 0f, touchWidth, height.toFloat(), leftRadii, Path.Direction.CW
        )
        rightPath.reset()
        rightPath.addRoundRect(
            width - touchWidth, 0f, width.toFloat(), height.toFloat(),
            rightRadii,
            Path.Direction.CW
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only a touch in the left band (x at most touchWidth) or the right band (x beyond
                // width minus touchWidth) starts a drag, and leftHandle records which one. Raw
                // screen x is stored because the view itself moves as its margins change.
                if (event.x > width - touchWidth || event.x <= touchWidth) {
                    leftHandle = event.x <= touchWidth
                    lastTouchX = event.rawX
                    return true
                }
                return super.onTouchEvent(event)
            }

            MotionEvent.ACTION_MOVE -> {
                // Margins move by the finger's change since the last event: dragging the left grip
                // 10px right adds 10 to leftMargin, dragging the right grip 10px right takes 10
                // from rightMargin. When isNormalDuration() is false, a grip moves only outward
                // (moveX < 0 on the left, moveX > 0 on the right), so the range can only grow.
                val moveX = event.rawX - lastTouchX
                val layoutParams = layoutParams as FrameLayout.LayoutParams
                if (leftHandle) {
                    val leftMargin = layoutParams.leftMargin + moveX.toInt()
                    if (isNormalDuration() || moveX < 0) {
                        // A result at or below boxMargin becomes boxMargin; with boxMargin 16, a
                        // computed 10 gives 16.
                        layoutParams.leftMargin = if (leftMargin <= boxMargin) boxMargin else leftMargin
                    }
                } else {
                    val rightMargin = layoutParams.rightMargin - moveX.toInt()
                    if (isNormalDuration() || moveX > 0) {
                        layoutParams.rightMargin = if (rightMargin <= boxMargin) boxMargin else rightMargin
                    }
                }
                // The fourth argument is false while dragging; ACTION_UP sends true with a zero
                // delta.
                updateWaveListener(
                    layoutParams.leftMargin,
                    layoutParams.rightMargin,
                    moveX,
                    false,
                    leftHandle
                )
                lastTouchX = event.rawX
                // The new margins take effect only after this layout pass.
                requestLayout()
                return true
            }

            MotionEvent.ACTION_UP -> {
                val layoutParams = layoutParams as FrameLayout.LayoutParams
                updateWaveListener(
                    layoutParams.leftMargin,
                    layoutParams.rightMargin,
                    0f,
                    true,
                    leftHandle
                )
                return true
            }
        }
        // Any other action, such as a cancel, is consumed without reporting to the listener.
        return true
    }

    /**
     * Passing true stretches the frame to the whole box by setting both margins to boxMargin;
     * passing false leaves the margins as they are.
     */
    fun setUseFullSong(isFull: Boolean) {
        if (isFull) {
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.leftMargin = boxMargin
            layoutParams.rightMargin = boxMargin
            requestLayout()
        }
        "setUseFullSong slider boxMargin=${boxMargin}, touchWidth=${touchWidth}"
    }
}
