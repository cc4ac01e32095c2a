/*
 * Draws a coloured mask with rounded corners over the whole view, with a transparent rectangular
 * window cut out of it for the crop region. The constructor fixes the colour, corner radius and
 * four margins. onSizeChanged turns the margins into the window rectangle, and onDraw paints the
 * mask and clears that rectangle.
 */
package com.veltatix.plugin.view.template_time_line

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View

/**
 * 裁剪视图控件的辅助类
 */
@SuppressLint("ViewConstructor")
class CropHoloOverlayView(
    context: Context,
    private val overlayColor: Int,
    private val overlayRadius: Float,
    private val holoTopMargin: Float,
    private val holoStartMargin: Float,
    private val holoEndMargin: Float,
    private val holoBottomMargin: Float,
) : View(context) {
    private val overlayPaint: Paint
    private val clearPaint: Paint
    private val holoRect: RectF

    init {
        overlayPaint = Paint().apply {
            isAntiAlias = true
            color = overlayColor
            style = Paint.Style.FILL
        }

        clearPaint = Paint().apply {
            isAntiAlias = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        holoRect = RectF()
    }

    /**
     * The drawing happens in an offscreen layer so that CLEAR erases only the mask drawn here.
     * Restoring the layer then composites a see-through hole, rather than wiping other content on
     * the canvas.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // 创建新的图层
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        
        // 绘制覆盖层
        canvas.drawRoundRect(
            0f, 0f, width.toFloat(), height.toFloat(),
            overlayRadius, overlayRadius, overlayPaint
        )
        
        // 清除裁剪区域
        canvas.drawRect(holoRect, clearPaint)
        
        // 恢复图层
        canvas.restoreToCount(saveCount)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val horizontalPadding = holoStartMargin + holoEndMargin
        val verticalPadding = holoTopMargin + holoBottomMargin
        val holoWidth = w - horizontalPadding
        val holoHeight = h - verticalPadding
        // The window is centred, so only the sum of each pair of margins matters. A width of 1000
        // with start 40 and end 60 gives holoWidth 900 and left 50, not 40.
        val left = (w - holoWidth) / 2
        val top = (h - holoHeight) / 2
        holoRect.set(left, top, left + holoWidth, top + holoHeight)
    }
}
