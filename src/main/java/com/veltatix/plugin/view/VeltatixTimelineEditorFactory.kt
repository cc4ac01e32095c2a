/*
 * Creates a Flutter platform view that shows one file's thumbnails as a horizontally scrolling
 * strip. Each scroll becomes a seek of the video view that the video factory stored under the same
 * path in the shared viewStore.
 */
package com.veltatix.plugin.view

import android.content.Context
import android.view.View
import com.meicam.sdk.NvsMultiThumbnailSequenceView
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.base.utils.ScreenUtils
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * 视频时间线编辑条：文件的缩略图序列，拖动时把同一文件的视频编辑视图跳到对应时间。
 */
class VeltatixTimelineEditorFactory(messenger: BinaryMessenger, val viewStore: MutableMap<String, Any>) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    companion object {
        val viewType = "veltatix_timeline_editor_view"
    }

    /**
     * Creation params: {filePath}. The whole file spans one screen width, with half a screen of
     * padding on each side, so the time under the middle of the strip is scrollX / screenWidth of
     * the file's length.
     */
    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        val filePath = (args as Map<String?, Any>?)?.get("filePath") as String? ?: ""
        // A file that cannot be read gives a duration of 0.
        val duration = NvsStreamingContext.getAVInfoFromFile(filePath, 0)?.duration ?: 0L
        val screenWidth = ScreenUtils.getScreenWidth(context)
        // Example: a 1080 px screen and a 10_000_000 µs file give 0.000108 px per µs. A zero
        // duration falls back to 1.0 instead of dividing by zero.
        val pixelPerMicrosecond = if (duration > 0) screenWidth.toDouble() / duration else 1.0
        val sequenceView = NvsMultiThumbnailSequenceView(context).apply {
            this.id = id
            setPixelPerMicrosecond(pixelPerMicrosecond)
            // Half a screen of padding on each side lets the first and last frames scroll to the
            // middle.
            setStartPadding(screenWidth / 2)
            setEndPadding(screenWidth / 2)
            setThumbnailSequenceDescArray(arrayListOf(NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc().apply {
                mediaFilePath = filePath
                outPoint = duration
                trimOut = duration
            }))
            // x is multiplied as a Long before dividing: x 540 on that 1080 px screen gives 540 ×
            // 10_000_000 / 1080 = 5_000_000 µs. If no video view is stored for the path, or the
            // stored object is of another type, the scroll does nothing.
            setOnScrollChangeListenser { _, x, _ ->
                (viewStore[filePath] as? VeltatixVideoPlatformView)?.videoView?.updateFragment(x * duration / screenWidth, 0)
            }
        }
        return object : PlatformView {
            override fun getView(): View = sequenceView

            override fun dispose() {
            }
        }
    }
}
