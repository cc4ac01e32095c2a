/*
 * Pages horizontally through one image view per path, laid side by side a pager width apart and
 * brought into view by scrolling the pager itself. setImages rebuilds every view, while
 * updateImages reuses views whose path remains; both return to the first page. Dragging moves the
 * content directly, and lifting the finger snaps to a page chosen by velocity or by the nearer
 * half, animated through the Scroller and computeScroll. After each page change, the selected
 * child becomes the listener for clicks and swipe checks.
 */
package com.veltatix.plugin.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller
import com.veltatix.view.VeltatixImageView

class CustomViewPager @JvmOverloads constructor(
    context: Context, private val bottomPadding: Float,
    attrs: AttributeSet? = null,
) : ViewGroup(context, attrs) {

    private val scroller = Scroller(context)//滑动辅助类
    private var currentIndex = 0//当前滑动到的index
    private val images = mutableListOf<String>()//传进来的图片集合
    /**
     * Only updateChildSelection sets this, to the selected child; it stays null until a child
     * implementing ChildActionListener is selected.
     */
    private var listener: ChildActionListener? = null // 接收View点击事件监听
    var selectChangeListener: ((Int, View) -> Unit)? = null // 选中变化监听

    private var velocityTracker = VelocityTracker.obtain()
    /**
     * Shared by both touch methods, so a drag the pager intercepts mid-gesture continues from the
     * down position recorded in onInterceptTouchEvent.
     */
    private var touchStartX = 0f


    /**
     * 设置数据，内部添加子View
     */
    fun setImages(images: List<String>) {
        this.images.clear()
        this.images.addAll(images)

        //移除所有子View
        removeAllViews()
        addImageViews()
        //重置位置到第一个
        resetPosition()
    }

    /**
     * 添加图片View
     */
    private fun addImageViews() {
        for (image in images) {
            addView(
                VeltatixImageView(
                    context, image, bottomPadding
                ), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            )
        }
    }

    /**
     * 重置到第一个位置并更新选中状态
     */
    fun resetPosition(isSmooth: Boolean = true) {
        currentIndex = 0
        // Index 0 gives x = 0, so either branch returns to the first page; the smooth one animates
        // over 200 ms.
        if (isSmooth) smoothScrollTo(currentIndex * width, 0)
        else scrollTo(currentIndex * width, 0)
        updateChildSelection()
    }

    fun dispatchImageClick(path: String) {
        listener?.onImageClick(path)
    }

    /**
     * Called while drawing; each step moves to the Scroller's current point and requests another
     * frame until the animation ends.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            postInvalidate() // 刷新UI以应用动画
        }
    }

    private fun updateChildSelection() {
        if (childCount <= 0) return
        // Children not implementing ChildActionListener are skipped; if currentIndex has no child,
        // listener keeps its previous value.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ChildActionListener) {
                if (i == currentIndex) {
                    listener = child
                    selectChangeListener?.invoke(currentIndex, child)
                    child.onSelectedChanged(true)
                } else {
                    child.onSelectedChanged(false)
                }
            }
        }
    }


    fun releaseVelocityTracker() {
        velocityTracker.recycle()
        velocityTracker = null
    }

    private fun removeImageView(index: Int) {
        if (index < childCount) {
            // Every child must be a VeltatixImageView, or this cast throws. The child is released
            // before it is detached.
            val child = getChildAt(index) as VeltatixImageView
            child.release()
            removeViewAt(index)
        }
    }

    /**
     * The Scroller gets the distance from the current scroll: scrollX 300 to destX 1080 moves 780
     * px over 200 ms, applied by computeScroll.
     */
    fun smoothScrollTo(destX: Int, destY: Int) {
        scroller.startScroll(
            scrollX, scrollY, destX - scrollX, destY - scrollY, // 移动距离
            200 // 持续时间
        )
        invalidate() // 重绘
    }

    fun updateImages(newImages: MutableList<String>) {
        //首先过滤被删除元素，每删除一个后从头重新检查
        var i = 0
        // Images and children share indices, so each removal drops the same index from both and
        // restarts at 0; for images [a, b, c] and new [c, a], b is removed.
        while (i < images.size) {
            if (!newImages.contains(images[i])) {
                images.removeAt(i)
                removeImageView(i)
                i = 0
                continue
            }
            i++
        }
        // The surviving views are collected before being detached so they can be re-added in the
        // new order.
        val existingViews = mutableListOf<VeltatixImageView>()
        for (i in 0 until childCount) {
            val child = getChildAt(i) as VeltatixImageView
            existingViews.add(child)
        }
        //移除所有子View
        removeAllViews()
        //从新添加元素进来
        for (data in newImages) {
            // Views whose path is still present are reused, so kept images are not recreated. Each
            // view is taken once, so a path given twice gets a second view.
            var view = existingViews.firstOrNull {
                data == it.filePath
            }?.also { existingViews.remove(it) }
            if (view != null) {
                addView(view)
            } else {
                addView(VeltatixImageView(context, data, bottomPadding))
            }
        }
        images.clear()
        images.addAll(newImages)
        resetPosition(false)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (images.size <= 1) return super.onInterceptTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = ev.x
                if (!scroller.isFinished) {
                    return super.onInterceptTouchEvent(ev)
                }
            }


            MotionEvent.ACTION_MOVE -> {
                if (!scroller.isFinished) {
                    return super.onInterceptTouchEvent(ev)
                }
                val dx = ev.x - touchStartX
                // Past the touch slop, the pager takes the gesture only when the selected child
                // reports swiping disabled; a null listener never equals false, so the children
                // keep the gesture.
                if (Math.abs(dx) > ViewConfiguration.get(context).scaledTouchSlop) {
                    if (listener?.isSwipeEnabled() == false) {
                        return true // 阻止事件传递给子 View
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            // Child i spans i*width to (i+1)*width, so with width 1080 child 2 covers 2160 to 3240
            // and scrollX = index*width shows that page.
            child.layout(i * width, 0, (i + 1) * width, height)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with the pager's own specs. Their params are MATCH_PARENT, so
        // each fills the pager.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (images.size <= 1) return super.onTouchEvent(event)
        if (!scroller.isFinished) {
            return super.onTouchEvent(event)
        }
        velocityTracker.addMovement(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = (touchStartX - event.x).toInt()//当前滑动距离
                // The content follows the finger by the movement since the last event; the drag is
                // not clamped here, only the final page index is.
                scrollBy(dx, 0)
                touchStartX = event.x
            }

            // A cancelled drag settles on a page as a lifted finger does.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker.computeCurrentVelocity(1000)//计算滑动速度，单位px/s
                val speed = velocityTracker.xVelocity//当前速度
                // 计算目标索引
                var destinationIndex = if (Math.abs(speed) > 1000) { // 快速滑动
                    if (speed > 0) { // 向右滑动
                        currentIndex - 1
                    } else { // 向左滑动
                        currentIndex + 1
                    }
                } else { // 慢速滑动
                    (scrollX + width / 2) / width
                }
                // 确保索引在有效范围内
                destinationIndex = destinationIndex.coerceIn(0, childCount - 1)
                smoothScrollTo(destinationIndex * width, 0)
                // 更新当前索引并更新view状态
                if (currentIndex != destinationIndex) {
                    currentIndex = destinationIndex
                    updateChildSelection()// 更新子 View 的选中状态
                }
                velocityTracker.clear()
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true
    }

}
