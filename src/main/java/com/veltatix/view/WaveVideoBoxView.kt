/*
 * Draws only a black 3dp rounded outline around its own bounds to mark the selected video box,
 * inset by half the stroke width so the whole stroke lands inside the view; it handles no touches.
 */
package com.veltatix.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.veltatix.base.utils.ScreenUtils

/**
 * 波形图选中的视频框
 */
class WaveVideoBoxView(context: Context) : View(context) {

    private val cornerRadius: Float = ScreenUtils.dp2px(context, 4f).toFloat()

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = ScreenUtils.dp2px(context, 3f).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val border = borderPaint.strokeWidth / 2
        canvas.drawRoundRect(
            border, border, width - border, height - border, cornerRadius, cornerRadius, borderPaint
        )
    }
}
