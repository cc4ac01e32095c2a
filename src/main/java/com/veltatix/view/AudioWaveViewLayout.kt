/*
 * Draws an audio waveform as vertical bars under a selection box and turns box drags and
 * horizontal swipes into a trimmed range, mTrimIn to mTrimOut, in microseconds. onLayout derives
 * timePerPixel, the bytes averaged per bar (sampleStride) and the bar count from the box width and
 * the current range. The drag and touch handlers then move the trim times, the box margins,
 * drawStartTime and startDrawX, and onDraw reads these to place the bars. Ranges are reported
 * through mUpdateTextListener. The green progress overlay shows only while isShowProgress is set:
 * box drags and touch-down clear it, and notifyRangeUpdate sets it again.
 */
package com.veltatix.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.View
import com.veltatix.base.utils.ScreenUtils

/**
 * When selectBoxWidth is above zero, spanOriginX and selectBoxWidth place the box in screen
 * coordinates; otherwise both margins start at waveMargin.
 */
class AudioWaveViewLayout(
    context: Context,
    isLoop: Boolean,
    trimIn: Long,
    trimOut: Long,
    spanOriginX: Float,
    selectBoxWidth: Float,
    duration: Long,
    waveMargin: Float,
    mBoxView: View,
    leftWaveformData: ByteArray,
    //changeCurrentIn, changeCurrentOut, leftMargin,rightMargin, hideLabel
    mUpdateTextListener: ((Long, Long, Float, Float, Boolean) -> Unit)?
) : View(context) {
    val spanOriginX: Float //左侧框初始位置
    var selectBoxWidth: Float //选中的框的宽度
    val waveMargin: Float //初始wave距离音频框的边距
    val mBoxView: View
    val mUpdateTextListener: ((Long, Long, Float, Float, Boolean) -> Unit)?

    //波纹间距的一半
    private val strokeWidth: Int = ScreenUtils.dp2px(context, 3F)

    //波纹间距
    private val waveStep: Int = strokeWidth * 2

    //音频时长，单位微秒
    private val duration: Long
    /**
     * Bytes are read as signed values; getAmplitude reads every second one and scales by 128.
     */
    private val waveformData: ByteArray

    //开始绘制的时间
    private var drawStartTime: Long

    //选中的框距离左右两边的距离
    private var boxLeftMargin: Float
    private var boxRightMargin: Float
    /**
     * Non-zero only when the audio's start lies right of the view's left edge, and then
     * drawStartTime is 0.
     */
    private var startDrawX: Float
    private var isLoop = false
    var mTrimIn: Long
    var mTrimOut: Long
    private var playProgress: Long = 0
    private var isShowProgress = false
    //波形画笔
    private val insidePaint: Paint
    private val outsidePaint: Paint
    //progress画笔
    private val progressPaint: Paint
    private var touchDownX = 0f
    private var viewWidth = 0
    private var viewHeight = 0
    //波纹间隔
    private var sampleStride = 0
    //组的个数,以波纹间隔为单位
    private var groupCount = 0

    //每个像素代表的时长，单位微秒
    private var timePerPixel: Long = 0

    init {
        this.waveformData = leftWaveformData
        this.spanOriginX = spanOriginX
        this.selectBoxWidth = selectBoxWidth
        this.waveMargin = waveMargin
        this.mBoxView = mBoxView
        this.mUpdateTextListener = mUpdateTextListener
        this.duration = duration
        this.boxLeftMargin = waveMargin
        this.boxRightMargin = waveMargin
        this.startDrawX = waveMargin
        this.drawStartTime = trimIn
        this.isLoop = isLoop
        this.mTrimIn = trimIn
        this.mTrimOut = trimOut


        // For example, screen width 1080, spanOriginX 100 and width 600 give left 100 and right
        // 380.
        if (this.selectBoxWidth > 0F) {
            this.boxLeftMargin = spanOriginX
            this.boxRightMargin = ScreenUtils.getScreenWidth(getContext()) - (this.boxLeftMargin + this.selectBoxWidth)
        }
        // Runs before the first layout, when viewWidth is still 0, so the width reported here is
        // measured against the screen width, as the margins above are.
        notifyRangeUpdate()
        insidePaint = Paint()
        insidePaint.style = Paint.Style.FILL
        insidePaint.isAntiAlias = false
        insidePaint.color = Color.parseColor("#999999")
        insidePaint.strokeWidth = strokeWidth.toFloat()
        insidePaint.strokeCap = Paint.Cap.ROUND
        outsidePaint = Paint()
        outsidePaint.style = Paint.Style.FILL
        outsidePaint.isAntiAlias = false
        outsidePaint.color = Color.parseColor("#999999")
        outsidePaint.strokeWidth = strokeWidth.toFloat()
        outsidePaint.strokeCap = Paint.Cap.ROUND
        progressPaint = Paint()
        progressPaint.style = Paint.Style.FILL
        progressPaint.isAntiAlias = false
        progressPaint.color = Color.parseColor("#00BF60")
        progressPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    /**
     * Averages every second byte from groupIndex * sampleStride through sampleStride bytes
     * further, inclusive, and stops at the array end. With stride 4 it reads offsets 0, 2 and 4;
     * bytes 40, -10 and 60 give 90 / 3 = 30, and a 204 px height then gives 30 * 204 / 128 ≈ 47.8
     * px. The sum is divided as integers before scaling.
     */
    fun getAmplitude(groupIndex: Int): Float {
        val startIndex = groupIndex * sampleStride
        var amplitudeSum = 0
        var j = 0
        while (j <= sampleStride) {
            if (startIndex + j < waveformData.size) {
                amplitudeSum += waveformData[startIndex + j].toInt()
                j += 2
            } else {
                break
            }
        }
        // When no byte was read, j is 0, so the divisor falls back to 1 and the amplitude is 0.
        return Math.abs(amplitudeSum / (if (j < 2) 1 else j / 2)) * viewHeight / (1 shl 7).toFloat()
    }

    /**
     * True only for a range longer than 5,000,000 µs, which is five seconds.
     */
    val isEnough: Boolean
        get() = mTrimOut - mTrimIn > 5000000L

    fun notifyRangeUpdate() {
        val width = (if (viewWidth > 0) viewWidth else ScreenUtils.getScreenWidth(context)) - boxLeftMargin - boxRightMargin
        "playAudio= $mTrimIn, $mTrimOut, $boxLeftMargin, $width, $viewWidth"
        // Restarts the overlay at the box's left edge until setPlayProgress supplies a new value.
        playProgress = 0
        mUpdateTextListener?.invoke(mTrimIn, mTrimOut, boxLeftMargin, width, false)
        isShowProgress = true
    }

    /**
     * This method has two modes. If the box's left edge already sits at waveMargin and the drag
     * goes further left, the waveform scrolls instead: mTrimIn moves earlier and the right margin
     * shrinks toward waveMargin, so the box widens. Otherwise the left edge follows dragX, and
     * mTrimIn is read off the current time scale.
     */
    fun dragLeftBox(dragX: Int, dragDis: Float) {
        isShowProgress = false
        if (boxLeftMargin == waveMargin && dragDis < 0) {
            // dragDis is negative here, so this is an earlier time.
            val currentInTmp = mTrimIn + timePerPixel * dragDis
            boxRightMargin = if (boxRightMargin + dragDis > waveMargin) boxRightMargin + dragDis else waveMargin
            (mBoxView as? WaveImageSliderView)?.setRightMargin(boxRightMargin)
            val startDrawTimeTmp = currentInTmp - boxLeftMargin * timePerPixel
            // A negative time at the view's left edge means the audio's start lies inside the
            // view. The drawing is pinned so that time 0 falls at startDrawX.
            if (startDrawTimeTmp <= 0) {
                drawStartTime = 0
                if (currentInTmp <= 0) {
                    mTrimIn = 0
                    startDrawX = waveMargin
                } else {
                    mTrimIn = currentInTmp.toLong()
                    startDrawX = boxLeftMargin - mTrimIn / timePerPixel
                }
            } else {
                drawStartTime = startDrawTimeTmp.toLong()
                startDrawX = 0F
                mTrimIn = currentInTmp.toLong()
            }
            // The range length changed, so onLayout must recompute timePerPixel and sampleStride.
            // After the first layout, onLayout leaves drawStartTime and startDrawX as set here.
            requestLayout()
        } else {
            boxLeftMargin = dragX.toFloat()
            // For example, drawStartTime 2,000,000, timePerPixel 20,000, boxLeftMargin 300 and
            // startDrawX 0 give mTrimIn 8,000,000.
            this.mTrimIn = drawStartTime + (timePerPixel * (boxLeftMargin - startDrawX)).toLong()
            postInvalidate()
        }
    }

    /**
     * Progress is time elapsed since mTrimIn. It is always stored but only redrawn while the
     * overlay is shown.
     */
    fun setPlayProgress(playProgress: Long) {
        this.playProgress = playProgress
        if (isShowProgress) {
            postInvalidate()
        }
    }

    /**
     * This mirrors dragLeftBox. Pushing right while the right edge sits at waveMargin extends
     * mTrimOut, capped at duration, and lets the left margin shrink toward waveMargin. The drawing
     * offset is then re-derived from the unchanged mTrimIn. Once mTrimOut reaches duration, the
     * drag falls through to a plain edge move.
     */
    fun dragRightBox(dragX: Int, dragDis: Float) {
        isShowProgress = false
        if (boxRightMargin == waveMargin && dragDis > 0) {
            if (mTrimOut < duration) {
                val currentOut = this.mTrimOut + timePerPixel * dragDis
                this.mTrimOut = if (currentOut > duration) duration else currentOut.toLong()
                boxLeftMargin = if (boxLeftMargin - dragDis > waveMargin) boxLeftMargin - dragDis else waveMargin
                (mBoxView as? WaveImageSliderView)?.setLeftMargin(boxLeftMargin)
                val startDrawTimeTmp = mTrimIn - boxLeftMargin * timePerPixel
                if (startDrawTimeTmp <= 0) {
                    drawStartTime = 0
                    startDrawX = boxLeftMargin - mTrimIn.toFloat() / timePerPixel
                } else {
                    startDrawX = 0f
                    drawStartTime = startDrawTimeTmp.toLong()
                }
                requestLayout()
                return
            }
        }
        boxRightMargin = dragX.toFloat()
        // The box's right edge is at x = viewWidth - boxRightMargin, so its time is drawStartTime
        // plus the pixels from startDrawX, times timePerPixel.
        mTrimOut = drawStartTime + ((viewWidth - startDrawX - boxRightMargin) * timePerPixel).toLong()
        postInvalidate()
    }

    /**
     * Draws one bar every waveStep pixels from startDrawX. The first bar's group index is
     * proportional to drawStartTime / duration; for example, 250 groups with 12 s drawn of 60 s
     * start at group 50.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var currX = startDrawX
        // A zero duration would divide by zero here; the wrapper only builds this view with a
        // positive duration.
        var currGroupIndex = (groupCount * drawStartTime / duration).toInt()
        // && binds tighter than ||. In loop mode, bars continue to the box's right edge with
        // wrapped indices; past that edge, and without looping, they stop at the view width or the
        // last group.
        while (isLoop && currX <= viewWidth - boxRightMargin || currX <= viewWidth && currGroupIndex < groupCount) {
            var amplitude = getAmplitude(if (isLoop) currGroupIndex % groupCount else currGroupIndex)
            // Centres the bar vertically.
            val currStartY =  (viewHeight - amplitude) / 2
            val currEndY = currStartY + amplitude
            val drawPaint: Paint = if (currX < boxLeftMargin || currX > viewWidth - boxRightMargin) {
                outsidePaint
            } else {
                insidePaint
            }
            canvas.drawLine(
                currX, currStartY, currX, currEndY,
                drawPaint
            )
            currX += waveStep
            currGroupIndex++
        }
        // Fills the share of the box equal to the share of the range played; for example, a 500 px
        // box and 2,500,000 of 10,000,000 µs gives 125 px.
        if (isShowProgress) {
            val bgWidth: Float = viewWidth - boxLeftMargin - boxRightMargin
            val leftWidth: Float = bgWidth * playProgress / (mTrimOut - mTrimIn)
            canvas.drawRect(
                boxLeftMargin, viewHeight.toFloat(), boxLeftMargin + leftWidth, 0f,
                progressPaint
            )
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width
        viewHeight = height
        val timeInterval = mTrimOut - mTrimIn
        val drawPixels = viewWidth - boxLeftMargin - boxRightMargin
        //屏幕宽度内所含的组的个数
        val screenGroupCount: Float = drawPixels / waveStep
        // Float division, then truncation to a Long.
        timePerPixel = (timeInterval / drawPixels).toLong()
        // Bytes per bar, chosen so the box holds exactly the trimmed range. For example, 1000
        // bytes, a 60 s file, a 10 s range and a 500 px box with 12 px steps (41.67 bars) gives 4.
        // A range with fewer bytes than bars still takes at least one byte a bar.
        sampleStride = ((timeInterval * waveformData.size) / (duration * screenGroupCount)).toInt().coerceAtLeast(1)
        // An even stride makes every group start on an even index, so getAmplitude's step of two
        // stays on the same byte positions.
        if (sampleStride % 2 != 0) {
            sampleStride += 1
        }
        // Ceiling division, so a partial last group still gets a bar; for example, 1000 bytes at
        // stride 6 give 167.
        groupCount = if (waveformData.size % sampleStride == 0) {
            waveformData.size / sampleStride
        } else {
            waveformData.size / sampleStride + 1
        }
        // Places the drawing from the initial box once. selectBoxWidth is then set to -1, so later
        // layouts keep the offsets maintained by drags and setUseFullSong.
        if (selectBoxWidth > 0) {
            val startDrawTimeTmp = mTrimIn - boxLeftMargin * timePerPixel
            if (startDrawTimeTmp < 0) {
                drawStartTime = 0
                startDrawX = boxLeftMargin - mTrimIn.toFloat() / timePerPixel
            } else {
                drawStartTime = startDrawTimeTmp.toLong()
                startDrawX = 0f
            }
            "onLayout mStartDrawTime=$drawStartTime mStartDrawX=$startDrawX, boxLeftMargin=$boxLeftMargin ,boxRightMargin=$boxRightMargin, w=$viewWidth"
            selectBoxWidth = -1f
        }
    }

    /**
     * A horizontal swipe scrolls the waveform under a fixed box and keeps the range length.
     * touchDownX is reset on each move, so each step moves only by the latest finger delta.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // When the range already spans the whole audio, there is nothing to scroll, so the
                // gesture goes to the default handling.
                if (duration <= mTrimOut - mTrimIn) {
                    return super.onTouchEvent(event)
                }
                touchDownX = event.x
                isShowProgress = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (duration <= timePerPixel * (viewWidth - boxLeftMargin - boxRightMargin)) {
                    return true
                }
                val moveX = event.x - touchDownX
                //currentIn, currentOut 时间范围
                val deltaTime: Long = mTrimOut - mTrimIn
                // Moving the finger right makes moveX positive and shifts the range earlier.
                val moveTime = (timePerPixel * moveX).toLong()
                val currStartDrawTime = mTrimIn - moveTime
                val leftStartDrawTime = currStartDrawTime - boxLeftMargin * timePerPixel
                if (leftStartDrawTime < 0) {
                    drawStartTime = 0
                    if (currStartDrawTime <= 0) {
                        mTrimIn = 0
                        startDrawX = waveMargin
                    } else {
                        // This only moves while the audio start is at or left of waveMargin. The
                        // view's right edge must not pass the end of the audio, and the start
                        // cannot move right of waveMargin.
                        if (startDrawX <= waveMargin) {
                            //左侧框到波纹左侧的距离 >x轴移动的距离
                            val newStartDrawX = boxLeftMargin - currStartDrawTime / timePerPixel
                            val rightEdgeTime = leftStartDrawTime + (viewWidth - newStartDrawX - waveMargin) * timePerPixel
                            if (rightEdgeTime <= duration) {
                                if (newStartDrawX > waveMargin) {
                                    startDrawX = waveMargin
                                } else {
                                    startDrawX = newStartDrawX
                                    mTrimIn = currStartDrawTime
                                }
                            }
                        }
                    }
                } else {
                    startDrawX = 0F
                    val rightStartDrawTime = leftStartDrawTime + (viewWidth - startDrawX - waveMargin) * timePerPixel
                    if (rightStartDrawTime <= duration) {
                        //移动的时间+当前endtime大于音频的时长
                        if (duration - currStartDrawTime <= deltaTime) {
                            mTrimIn = duration - deltaTime
                            drawStartTime = (mTrimIn - boxLeftMargin * timePerPixel).toLong()
                        } else {
                            mTrimIn = currStartDrawTime
                            drawStartTime = leftStartDrawTime.toLong()
                        }
                    }
                }
                mTrimOut = mTrimIn + deltaTime
                // hideLabel is true while swiping, so the wrapper shows its label and sends
                // nothing yet.
                mUpdateTextListener?.invoke(mTrimIn, mTrimOut, boxLeftMargin, viewWidth - boxLeftMargin - boxRightMargin, true)
                touchDownX = event.x
                postInvalidate()
            }
            MotionEvent.ACTION_UP -> {
                // On release, the final range is reported with hideLabel false, and the progress
                // overlay restarts.
                notifyRangeUpdate()
                postInvalidate()
            }
        }
        return true
    }

    /**
     * 设置是否循环
     */
    fun setAudioClipLoop(loop: Boolean) {
        "setAudioClipLoop $loop"
        // onDraw reads isLoop each pass to decide whether group indices wrap.
        isLoop = loop
        postInvalidate()
    }

    /**
     * 设置使用全段音频
     */
    fun setUseFullSong(isFull: Boolean) {
        "setUseFullSong $isFull"
        // Resets to the whole audio with both margins at waveMargin and time 0 at the box's left
        // edge. requestLayout, called either way, rescales timePerPixel for the new range.
        if (isFull) {
            boxLeftMargin = waveMargin
            boxRightMargin = boxLeftMargin
            mTrimIn = 0
            mTrimOut = duration
            drawStartTime = mTrimIn
            startDrawX = boxLeftMargin
            notifyRangeUpdate()
        }
        requestLayout()
    }


}
