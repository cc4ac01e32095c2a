/*
 * Stacks a scrolling thumbnail strip of a media file, two dim side bands and an inset overlay that
 * marks a fixed crop window. On the first layout, the width between the paddings is divided by the
 * trim duration. This sets a pixels-per-microsecond scale, so the window always spans
 * trimDuration. The strip is then configured and scrolled so that trimIn sits at the window's left
 * edge. Touches feed a ScrollStateWatcher, whose state changes turn the scroll offset back into
 * microseconds for the drag listener.
 */
package com.veltatix.plugin.view.template_time_line

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.meicam.sdk.NvsMultiThumbnailSequenceView

@SuppressLint("ViewConstructor")
class NsTimeLineLiveCropView(
    context: Context,
    private val filePath: String,
    private val trimIn: Long,
    private val trimOut: Long,
    private val dimWidth: Int,
    private val dimColor: Int,
    private val overlayPadding: Int,
    private val overlayColor: Int,
    private val overlayRadius: Float,
    private val holoVerticalMargin: Float,
    private val holoHorizontalMargin: Float
) : FrameLayout(context), NvsMultiThumbnailSequenceView.OnScrollChangeListener {

    private lateinit var sequenceView: NvsMultiThumbnailSequenceView
    /**
     * Stays 0.0 until the first layout pass computes it, and setupSequenceView runs only after
     * that.
     */
    private var pointsPerMicroSecond = 0.0
    private var dragListener: ((dragState: Int, time: Double) -> Unit)? = null
    private var scrollWatcher: ScrollStateWatcher? = null

    /**
     * Floor of 1,000,000 µs. For example, trimIn 2,000,000 and trimOut 2,500,000 give 500,000,
     * which is raised to 1,000,000; trimOut at or below trimIn gives the same. This also keeps the
     * division below from using zero.
     */
    val trimDuration: Long = (trimOut - trimIn).coerceAtLeast(1000000)

    init { setupChildViews() }

    private fun setupChildViews() {
        sequenceView = NvsMultiThumbnailSequenceView(context)
        // Children are added in this order, so the strip is drawn beneath the dim bands and the
        // overlay is drawn on top.
        addView(sequenceView, createMatchParentParams())
        addDimView(left = true)
        addDimView(left = false)
        addOverlayViews()

        // 视图创建完成, 计算尺寸
        sequenceView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first call, so scale and strip setup happen
                // once.
                sequenceView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // For example, a width of 1080 px and 32 dp of padding at density 3 (96 px) leave
                // 888 px; over 1,000,000 µs that gives 0.000888 px/µs.
                val contentWidth = this@NsTimeLineLiveCropView.width - dpToPx(overlayPadding) * 2
                pointsPerMicroSecond = contentWidth.toDouble() / trimDuration
                setupSequenceView()
            }
        })
    }

    private fun setupSequenceView() {
        sequenceView.apply {
            setPixelPerMicrosecond(pointsPerMicroSecond)
            setThumbnailAspectRatio(720f / 1440f)
            setStartPadding(dpToPx(overlayPadding))
            setEndPadding(dpToPx(overlayPadding))
        }
        val desc = NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc().apply {
            mediaFilePath = filePath
            // The descriptor covers the whole file, from 0 to its probed duration, so the strip
            // can scroll across all of the media.
            val duration = NsTimelineUtils.probeFileInfo(filePath).duration
            inPoint = 0
            outPoint = duration
            // Inside apply, trimIn and trimOut resolve to the descriptor's fields, not the view's
            // constructor values.
            trimIn = 0
            trimOut = duration
            stillImageHint = false
        }
        sequenceView.setThumbnailSequenceDescArray(arrayListOf(desc))
        scrollWatcher = ScrollStateWatcher(sequenceView) { state ->
            val trimIn = sequenceView.scrollX.toDouble() / pointsPerMicroSecond
            dragListener?.invoke(state, trimIn)
        }
        sequenceView.setOnTouchListener { _, event ->
            scrollWatcher?.onTouchEvent(event)
            // Returning false leaves the touch to the strip so it still scrolls; the watcher only
            // observes.
            return@setOnTouchListener false
        }
        sequenceView.post {
            // Places trimIn at the window's left edge: 2,000,000 × 0.000888 gives 1776 px. The
            // scroll listener is attached only after this initial scroll.
            sequenceView.scrollTo((trimIn * pointsPerMicroSecond).toInt(), sequenceView.height)
            sequenceView.setOnScrollChangeListenser(this)
        }
    }

    override fun onDetachedFromWindow() {
        // Clearing the listener first stops any late watcher callback from reaching the platform
        // view.
        dragListener = null
        scrollWatcher?.cancelScrollCheck()
        super.onDetachedFromWindow()
    }

    override fun onScrollChanged(view: NvsMultiThumbnailSequenceView, left: Int, oldLeft: Int) {
    }

    /**
     * Adds a band dimWidth dp wide and full height, pinned to the left or right edge.
     */
    private fun addDimView(left: Boolean) {
        val dimView = View(context)
        dimView.setBackgroundColor(dimColor)
        val lp = LayoutParams(
            dpToPx(dimWidth),
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            if (left) {
                gravity = Gravity.LEFT
            } else {
                gravity = Gravity.RIGHT
            }
        }
        addView(dimView, lp)
    }

    private fun addOverlayViews() {
        val overlayView = CropHoloOverlayView(
            context, overlayColor,
            overlayRadius.dpToPxFloat(),
            holoVerticalMargin.dpToPxFloat(),
            holoHorizontalMargin.dpToPxFloat(),
            holoHorizontalMargin.dpToPxFloat(),
            holoVerticalMargin.dpToPxFloat()
        )
        val lp = createMatchParentParams().apply {
            // The overlay is inset by the same padding as the strip, so its edges match the crop
            // window.
            marginStart = dpToPx(overlayPadding)
            marginEnd = dpToPx(overlayPadding)
        }
        addView(overlayView, lp)
    }

    private fun createMatchParentParams(): LayoutParams =
        LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

    /**
     * Passing null removes the listener.
     */
    fun setOnDragStateChangedListener(onDragStateChanged: ((dragState: Int, time: Double) -> Unit)?) {
        this.dragListener = onDragStateChanged
    }

    private fun Float.dpToPxFloat(): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

    /**
     * Truncates toward zero; for example, 32 dp at density 2.625 gives 84.0, which becomes 84.
     */
    private fun dpToPx(value: Int): Int = value.toFloat().dpToPxFloat().toInt()
}
