/*
 * Builds a trimming view for an audio file. Waveform bytes for params["filePath"] are generated
 * asynchronously; on success, a time label, an AudioWaveViewLayout and a slider or box view are
 * stacked in this frame. Slider drags go through onSliderDrag into the wave view's box drags and
 * update the floating label. The wave view's range reports go through onWaveRangeChanged, which
 * sends final ranges to toFlutterHandler. Progress, loop and full-song calls are passed on, and do
 * nothing while the children don't exist.
 */
package com.veltatix.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.meicam.sdk.NvsWaveformDataGenerator
import com.veltatix.base.utils.ScreenUtils
import com.veltatix.plugin.view.CallToFlutterHandler
import java.util.concurrent.TimeUnit

/**
 * params must hold filePath, trimIn, trimOut, isVideo, isLoop, spanOriginX and selectBoxWidth;
 * getValue throws if a key is missing, and the Boolean casts throw on other types.
 */
class VeltaTixAudioWaveLayout(
    context: Context,
    params: MutableMap<String, Any>,
    toFlutterHandler: CallToFlutterHandler
) : FrameLayout(context) {
    private var waveView: AudioWaveViewLayout? = null
    //左右滑动块布局
    private var sliderView: View? = null

    //波形图高度，单位pix
    private val waveHeight = ScreenUtils.dp2px(context, 68F)
    private var timeLabel: TextView? = null

    /**
     * The wave is centred with height waveHeight, so this puts the label 26 dp above the wave's
     * top, floored at 0; for example, at density 3 a 400 px height gives 98 - 78 = 20.
     */
    private fun getTextTopMargin(): Int {
        val gap = (height - waveHeight) / 2 - ScreenUtils.dp2px(context, 26F)
        return if (gap <= 0) 0 else gap
    }

    /**
     * Minutes do not wrap at 60, so 3,725,000 ms gives "62:05".
     */
    fun formatTime(millis: Long): String {
        return "%02d:%02d".format(TimeUnit.MILLISECONDS.toMinutes(millis),
            TimeUnit.MILLISECONDS.toSeconds(millis) % 60)
    }

    init {

        val waveFilePath = params.getValue("filePath").toString()
        val gen = NvsWaveformDataGenerator()
        gen.setWaveformDataCallback(object : NvsWaveformDataGenerator.WaveformDataCallback {
            override fun onWaveformDataReady(
                taskId: Long,
                audioFilePath: String?,
                audioFileSampleCount: Long,
                samplesPerGroup: Long,
                leftWaveformData: ByteArray?,
                rightWaveformData: ByteArray?
            ) {
                val audioDuration = gen.getAudioFileDuration(waveFilePath)
                "onWaveformDataReady leftWaveformData= ${leftWaveformData?.size}, rightWaveformData = ${rightWaveformData?.size}, Duration = $audioDuration, taskId=$taskId, audioFilePath=$audioFilePath, audioFileSampleCount=$audioFileSampleCount, samplesPerGroup=$samplesPerGroup, params=$params"
                // Without left-channel data, the generator is released and no children are built.
                leftWaveformData ?: return gen.release()
                setupWave(
                    params,
                    audioDuration,
                    leftWaveformData,
                    rightWaveformData,
                    toFlutterHandler
                )
                // The generator is released after setupWave, which has already handed the byte
                // array to the wave view.
                gen.release()
            }

            override fun onWaveformDataGenerationFailed(
                taskId: Long,
                audioFilePath: String?,
                audioFileSampleCount: Long
            ) {
                // On failure, the layout stays empty.
                gen.release()
            }
        })
        gen.generateWaveformData(waveFilePath, 100, 0, 0, 0)
    }


    /**
     * removeAllViews clears any earlier children first, so a repeated callback replaces them.
     * toString().toLong() accepts numbers or numeric strings and throws NumberFormatException
     * otherwise.
     */
    private fun setupWave(
        params: MutableMap<String, Any>,
        audioDuration: Long,
        leftWaveformData: ByteArray,
        rightWaveformData: ByteArray?,
        toFlutterHandler: CallToFlutterHandler
    ) {
        removeAllViews()
        val currentIn: Long = params.getValue("trimIn").toString().toLong()
        val currentOut: Long = params.getValue("trimOut").toString().toLong()
        val isVideo: Boolean = params.getValue("isVideo") as Boolean
        val isLoop: Boolean = params.getValue("isLoop") as Boolean
        val spanOriginX: Float = params.getValue("spanOriginX").toString().toFloat()
        val selectBoxWidth: Float = params.getValue("selectBoxWidth").toString().toFloat()
        val horizontalPadding = ScreenUtils.dp2px(context, 18F) //内部波形距离整个view距离

        // The wave inset is 51 dp for video and 69 dp otherwise.
        val waveMargin = if (isVideo) ScreenUtils.dp2px(context, 51F) else ScreenUtils.dp2px(
            context,
            51F
        ) + ScreenUtils.dp2px(
            context,
            18F
        )
        timeLabel = TextView(context).apply {
            val paddingH = ScreenUtils.dp2px(context, 4F)
            val paddingV = ScreenUtils.dp2px(context, 2F)
            setPadding(paddingH, paddingV, paddingH, paddingV)
            setTextColor(Color.WHITE)
            isSingleLine = true
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#99000000"))
                cornerRadius = ScreenUtils.dp2px(context, 3F).toFloat()
            }
            visibility = View.GONE
        }

        // This inset, 49 dp for video and 51 dp otherwise, positions the label and the default
        // slider margins.
        val boxLeftMargin = if (isVideo) {
            waveMargin - ScreenUtils.dp2px(context, 2f)
        } else {
            waveMargin - ScreenUtils.dp2px(context, 18f)
        }

        // Drag callbacks are wired only for the image slider; the video box gets none here.
        sliderView = if (isVideo) WaveVideoBoxView(context) else {
            WaveImageSliderView(
                context, boxLeftMargin, horizontalPadding.toFloat(),
                isNormalDuration = {
                    hasLongWave()
                },
                updateWaveListener = { leftMargin: Int, rightMargin: Int, dragDis: Float, hideLabel: Boolean, isLeft: Boolean ->
                    onSliderDrag(
                        horizontalPadding,
                        leftMargin,
                        rightMargin,
                        dragDis,
                        hideLabel,
                        isLeft
                    )
                }
            )
        }
        // A zero duration or an empty range builds nothing, so the wave view's duration and range
        // divisions are never reached.
        if (audioDuration > 0 && currentOut - currentIn > 0) { // 配置初始化
            waveView = AudioWaveViewLayout(
                context,
                isLoop,
                currentIn,
                currentOut,
                spanOriginX,
                selectBoxWidth,
                audioDuration,
                waveMargin.toFloat(),
                mBoxView = sliderView!!,
                leftWaveformData,
                mUpdateTextListener = { currentIn: Long, currentOut: Long, boxLeftMargin: Float, boxRightMargin: Float, hideLabel: Boolean ->
                    onWaveRangeChanged(
                        audioDuration,
                        toFlutterHandler,
                        currentIn,
                        currentOut,
                        boxLeftMargin,
                        boxRightMargin,
                        hideLabel
                    )
                }
            )
            val labelParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            labelParams.setMargins(boxLeftMargin, getTextTopMargin(), 0, 0)
            labelParams.gravity = Gravity.START
            timeLabel?.layoutParams = labelParams
            // Children are added label, wave, slider; a FrameLayout draws later children on top
            // and offers touches to them first.
            addView(timeLabel, labelParams)
            val waveParams = LayoutParams(LayoutParams.MATCH_PARENT, waveHeight)
            waveParams.gravity = Gravity.CENTER_VERTICAL
            addView(waveView, waveParams)

            val sliderParams = LayoutParams(LayoutParams.MATCH_PARENT, waveHeight)
            sliderParams.gravity = Gravity.CENTER_VERTICAL
            // Matches the wave view's screen-based margins, less horizontalPadding, so the slider
            // lines up with the box drawn below it.
            if (selectBoxWidth > 0F) {
                sliderParams.setMargins(
                    (spanOriginX - horizontalPadding).toInt(), 0,
                    (ScreenUtils.getScreenWidth(context) - (spanOriginX + selectBoxWidth + horizontalPadding)).toInt(),
                    0
                )
            } else {
                sliderParams.setMargins(boxLeftMargin, 0, boxLeftMargin, 0)
            }
            sliderView?.layoutParams = sliderParams
            addView(sliderView)
        }
    }

    /**
     * Returns false until the wave view exists.
     */
    private fun hasLongWave(): Boolean {
        return waveView?.isEnough ?: false
    }

    fun setPlayProgress(currentPosition: Long) {
        waveView?.setPlayProgress(currentPosition)
    }

    /**
     * Slider margins exclude horizontalPadding, so the padding is added back to get wave-view
     * coordinates. When hideLabel is set, the label is hidden and the final range is reported.
     * Otherwise the label shows mTrimIn at the left edge or mTrimOut at the right.
     */
    private fun onSliderDrag(
        horizontalPadding: Int,
        leftMargin: Int,
        rightMargin: Int,
        dragDis: Float,
        hideLabel: Boolean,
        isLeftBox: Boolean
    ) {
        waveView?.run {
            if (isLeftBox) {
                dragLeftBox(leftMargin + horizontalPadding, dragDis)
            } else {
                dragRightBox(rightMargin + horizontalPadding, dragDis)
            }
            val lp = timeLabel?.layoutParams as LayoutParams
            if (hideLabel) {
                lp.gravity = Gravity.START
                lp.leftMargin = leftMargin
                timeLabel?.visibility = View.GONE
                notifyRangeUpdate()
            } else {
                val showTime: Long
                if (isLeftBox) {
                    lp.gravity = Gravity.START
                    lp.leftMargin = leftMargin
                    lp.rightMargin = 0
                    timeLabel?.visibility = View.VISIBLE
                    showTime = mTrimIn
                } else {
                    lp.gravity = Gravity.END
                    showTime = mTrimOut
                    lp.leftMargin = 0
                    lp.rightMargin = rightMargin
                    timeLabel?.visibility = View.VISIBLE
                }
                // Trim times are in microseconds, so dividing by 1000 gives milliseconds; for
                // example, 75,000,000 gives "01:15".
                timeLabel?.text = formatTime(showTime / 1000)
            }
        }
    }

    fun updateTimeLabel(currentIn: Long, currentOut: Long) {
        timeLabel?.text = formatTime(currentIn/ 1000) + "/" + formatTime(currentOut/ 1000)
    }

    /**
     * The label pairs currentIn with the full audio duration. While swiping (hideLabel true), it
     * is only shown. On a final report, the range and box geometry go to the handler and the label
     * is hidden.
     */
    private fun onWaveRangeChanged(
        audioDuration: Long,
        toFlutterHandler: CallToFlutterHandler?,
        currentIn: Long,
        currentOut: Long,
        boxLeftMargin: Float,
        boxRightMargin: Float,
        hideLabel: Boolean
    ) {
        updateTimeLabel(currentIn, audioDuration)
        if (hideLabel) {
            timeLabel?.visibility = View.VISIBLE
        } else {
            toFlutterHandler?.onValuesChanged(
                currentIn,
                currentOut, boxLeftMargin, boxRightMargin
            )
            timeLabel?.visibility = View.GONE
        }
    }

    /**
     * The top margin depends on this view's height, which is known only now; because
     * super.onLayout already placed the children, the new margin applies on the next layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        timeLabel?.run {
            if (layoutParams != null) {
                val layoutParams = layoutParams as LayoutParams
                layoutParams.topMargin = getTextTopMargin()
            }
        }
    }

    /**
     * 设置是否循环
     */
    fun setAudioClipLoop(loop: Boolean) {
        waveView?.setAudioClipLoop(loop)
    }

    /**
     * 设置使用全段音频
     */
    fun setUseFullSong(isFull: Boolean) {
        // Only true has an effect; the slider is reset first, then the wave view.
        if (isFull) {
            (sliderView as? WaveImageSliderView)?.setUseFullSong(true)
            waveView?.setUseFullSong(true)
        }
    }
}
