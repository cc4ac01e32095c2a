/*
 * Builds a CustomViewPager of image pages, then acts on every child page: checking for edits,
 * removing video effects, releasing them and saving each page's frame as a JPEG. createView must
 * run first. Until then, every other method returns early or does nothing, except getView, which
 * throws. Each child of the pager is cast to VeltatixImageView, so any other child type throws
 * ClassCastException.
 */
package com.veltatix.plugin.view

import android.content.Context
import android.view.ViewGroup
import com.veltatix.utils.Util
import com.veltatix.view.VeltatixImageView
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VeltatixImagesLayoutController {

    /** 布局承载的 CustomViewPager 实例 */
    private var viewPager: CustomViewPager? = null

    /**
     * 创建并返回最终要渲染的 ViewGroup。
     */
    fun createView(
        context: Context,
        viewId: Int,
        images: List<String>,
        bottomPadding: Float,
        imagesPlatformView: VeltatixImagesPlatformView,
        pageSelectedListener: (pos: Int, view: VeltatixImageView?) -> Unit
    ): ViewGroup {
        // The selection callback casts each page view to VeltatixImageView, so a page of any other
        // type throws ClassCastException.
        val viewPager = CustomViewPager(context, bottomPadding, null).apply {
            id = viewId
            selectChangeListener = { pos, view ->
                pageSelectedListener.invoke(pos, view as VeltatixImageView)
            }
            setImages(images)
        }
        // Keeping the pager lets every later call act on the same pages.
        this.viewPager = viewPager
        return viewPager
    }

    /** 返回已经创建好的容器实例，供外部挂载使用 */
    fun getView(): ViewGroup = viewPager!!

    /** 检查是否有已编辑的图片 */
    fun hasEditedImages(): Boolean {
        // Returns false before createView. Every child must be a VeltatixImageView or the cast
        // throws. The loop stops at the first edited page.
        val pager = viewPager ?: return false
        // Only the pages that are attached as children are checked.
        val count = pager.childCount
        var hasEdited = false
        for (index in 0 until count) {
            val child = pager.getChildAt(index)
            val imageView = child as VeltatixImageView
            if (imageView.isTimelineEdited()) {
                hasEdited = true
                break
            }
        }
        return hasEdited
    }

    /** 移除所有图片上的视频特效 */
    fun removeAllVideoFx() {
        val pager = viewPager ?: return
        for (i in 0 until pager.childCount) {
            val child = pager.getChildAt(i)
            child as VeltatixImageView
            child.removeAllVideoFx()
        }
    }

    /**
     * Children are released before the pager's velocity tracker is released and before the pager
     * is detached from its parent. Calling this before createView does nothing.
     */
    fun destroy() {
        val pager = viewPager ?: return
        for (i in 0 until pager.childCount) {
            val child = pager.getChildAt(i)
            child as VeltatixImageView
            child.release()
        }
        pager.releaseVelocityTracker()
        val parent = pager.parent
        if (parent is ViewGroup) {
            parent.removeView(pager)
        }
    }

    fun saveAllBitmapToFile(
        rootPath: File,
        controller: ImageMusicController?,
        progressCallback: (Int, String, String) -> Unit
    ) {
        val pager = viewPager ?: return
        val count = pager.childCount
        // Frames are grabbed off the calling thread. Each progress update is posted to the pager
        // so progressCallback runs on its UI thread.
        GlobalScope.launch {
            // 保存所有 PageVIew 上的 Bitmap
            for (index in 0 until count) {
                val child = pager.getChildAt(index)
                child as VeltatixImageView
                // Each file is named from the current millisecond time and placed directly under
                // rootPath.
                val bitmapPath = rootPath.absolutePath + "/edited_" + System.currentTimeMillis() + ".jpg"
                val bitmap = child.grabFrame(0L)
                Util.saveBitmap(bitmap, bitmapPath)
                pager.post {
                    val p = if (controller?.hasAudio() == true) {
                        50
                    } else {
                        100
                    }
                    // Page progress is capped at 50 when audio will follow, leaving 50 to 100 for
                    // the audio export. This is integer arithmetic: with audio and 4 pages, the
                    // second page gives 50 * 2 / 4 = 25. Without audio, the last page gives 100.
                    val percent = p * (index + 1) / count
                    progressCallback.invoke(percent, bitmapPath, "")
                }
            }
            // This is posted after all page posts, so the audio export starts on the UI thread
            // only after every page update has run. Audio progress 40 maps to 50 + 40 * 50 / 100 =
            // 70.
            pager.post {
                if (controller?.hasAudio() == true) {
                    controller.exportAudio { audioPath, progress ->
                        progressCallback.invoke(50 + progress * 50 / 100, "", audioPath)
                    }
                }
            }
        }
    }

    /**
     * Before createView these delegations do nothing.
     */
    fun dispatchImageClick(path: String) {
        this.viewPager?.dispatchImageClick(path)
    }

    fun updateImages(newImages: MutableList<String>) {
        this.viewPager?.updateImages(newImages)
    }
}
