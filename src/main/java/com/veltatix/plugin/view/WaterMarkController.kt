/*
 * Burns a repeating logo-and-ID watermark into a video and exports the result to the external
 * cache. addWatermark builds a timeline from the source file and installs the animated-sticker
 * package. It then lays one logo sticker and one ID caption over each full 5-second block and over
 * a tail block, alternating between two corner positions. Finally it appends an end image with its
 * own logo and hands the timeline to exportVideo. exportVideo acquires the engine's streaming
 * context, registers a compile callback for this timeline, and releases the context once compiling
 * finishes or fails.
 */
package com.veltatix.plugin.view

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import com.meicam.sdk.NvsAnimatedSticker
import com.meicam.sdk.NvsCaption
import com.meicam.sdk.NvsColor
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.veltatix.VeltaTixSdk
import com.veltatix.callbacks.NsCompileCallback
import com.veltatix.plugin.core.NsEngine
import com.veltatix.utils.PackageManagerUtil
import com.veltatix.utils.TimelineUtil
import java.io.File

/**
 * 自定义水印
 */
object WaterMarkController {
    /**
     * 添加水印
     */
    fun addWatermark(
        context: Context,
        filePath: String,
        endImg: String,
        userId: String,
        progressCallBack: (Int, String) -> Unit,
        completeCallBack: (String) -> Unit,
        mainHandler: Handler
    ) {
        // If any setup step here or below fails (no timeline, package not installed, no sticker,
        // too few vertices, no caption), the method returns without calling either callback.
        val timeline = TimelineUtil.createVideoTimeline(context, filePath) ?: return
        val packageId = PackageManagerUtil.installAssetPackage(
            "assets:/customAnimatedSticker/E14FEE65-71A0-4717-9D66-3397B6C11223.5.animatedsticker",
            "assets:/customAnimatedSticker/E14FEE65-71A0-4717-9D66-3397B6C11223.lic",
            3
        )
        val videoResolution = timeline.videoRes
        //资源安装成功
        if (!packageId.isNullOrEmpty()) {
            //贴纸时长 5 秒（微秒）
            val duration5S = 5000000L
            //1. 视频总时长（微秒）
            val duration = timeline.duration
            //2. 视频时长可被5秒整除的部分,贴纸时长为5秒
            val blockCount5S = duration / duration5S
            //3. 剩余时间，整除时取 100000 微秒
            val remainingTime = duration % duration5S
            // For a 12.3 s video (12,300,000 µs), blockCount5S = 2 and remainingTime = 2,300,000,
            // so the tail spans 10 s to 12.3 s. A 10 s video has a remainder of 0, so its tail is
            // 100,000 µs starting at 10 s. Below 5 s the block count is 0 and the tail covers the
            // whole video.
            val tailDuration = if (remainingTime == 0L) 100000L else remainingTime
            //按短边计算缩放比
            val scaleRatio = minOf(videoResolution.imageWidth, videoResolution.imageHeight).toFloat() / 375
            // The tail sticker is added first because its bounding box gives the logo size that
            // every block sticker reuses. scaleRatio here is the short edge over 375, so a
            // 1080x1920 video gives 1080 / 375 = 2.88.
            val logoSticker: NvsAnimatedSticker? = timeline.addCustomAnimatedSticker(
                duration5S * blockCount5S,
                tailDuration,
                packageId,
                "assets:/customAnimatedSticker/logo_and_wenzi.caf"
            )
            if (logoSticker == null) {
                return
            }
            // 获取 logo_and_wenzi.caf 原始图片资源 大小、缩放比
            val boundingRectangleVertices = logoSticker.boundingRectangleVertices
            //安全判断
            if (boundingRectangleVertices == null || boundingRectangleVertices.size < 4) {
                return
            }
            val point0 = boundingRectangleVertices[0]
            val point2 = boundingRectangleVertices[2]
            // These unscaled sizes come from opposite corners 0 and 2. They are measured once, and
            // the resulting scale is applied to every logo sticker.
            val logoHeight = point0.y - point2.y
            val logoWidth = point2.x - point0.x

            //要缩放的高度计算
            val logoScaleHeight: Float = 40 * scaleRatio

            //缩放系数
            val scale = logoScaleHeight / logoHeight
            // The logo is scaled so its rendered height is 40 * scaleRatio, for example 115.2 at a
            // ratio of 2.88.
            logoSticker.scale = scale

            // 位移计算
            val logoFirstX = videoResolution.imageWidth / 2f - logoWidth * scale / 2f
            // Offsets are from the frame centre. This is the shift that puts the scaled logo flush
            // with the right edge, lifted by 10 * scaleRatio.
            val logoFirstY = videoResolution.imageHeight / 2f - logoScaleHeight / 2f - 10 * scaleRatio
            val captionText = "ID:$userId"


            //logo 贴纸要偏移的坐标
            val logoOffsetX = -(logoFirstX - 10 * scaleRatio)
            val logoOffsetY = logoFirstY
            val firstCaption: NvsCaption? = timeline.addModularCaption(
                captionText,
                duration5S * blockCount5S,
                tailDuration
            )
            if (firstCaption == null) {
                return
            }


            // The caption is measured the same way as the logo, and scaleText makes its rendered
            // height 20 * scaleRatio.
            val captionVertices = firstCaption.getCaptionBoundingVertices(4)
            val captionPoint0 = captionVertices[0]
            val captionPoint2 = captionVertices[2]
            val captionHeight = captionPoint0.y - captionPoint2.y
            val captionWidth = captionPoint2.x - captionPoint0.x

            //要缩放的高度计算
            val textScaleHeight = 20 * scaleRatio
            //缩放系数
            val scaleText = textScaleHeight / captionHeight
            firstCaption.scaleX = scaleText
            firstCaption.scaleY = scaleText


            //水印文字显示位置，XY坐标是以画面中心点为0.0开始的原点
            val captionOffsetX = -(videoResolution.imageWidth / 2f - captionWidth * scaleText / 2f - 15 * scaleRatio)
            //确定文字的中心点方式Y轴确定
            val captionOffsetY = logoFirstY + textScaleHeight / 2 - logoScaleHeight

            // The same colour (opaque white), weight and alignment are set again on each block
            // caption in the loop below.
            firstCaption.textColor = NvsColor(1f, 1f, 1f, 1f)
            firstCaption.weight = 700
            firstCaption.textAlignment = 0
            // The tail block's index is blockCount5S, so testing its parity continues the loop's
            // pattern of even blocks top-left and odd blocks bottom-right. With 2 blocks, the tail
            // sits top-left after blocks at top-left and bottom-right.
            if (blockCount5S % 2 == 0L) {
                //左上角放置
                logoSticker.translateAnimatedSticker(PointF(logoOffsetX, logoOffsetY))
                firstCaption.translateCaption(PointF(captionOffsetX, captionOffsetY))
            } else {
                //右下角放置
                logoSticker.translateAnimatedSticker(
                    PointF(-logoOffsetX, -captionOffsetY - 10 * scaleRatio)
                )
                firstCaption.translateCaption(
                    PointF(-captionOffsetX + 5 * scaleRatio, -logoOffsetY - 10 * scaleRatio)
                )
            }

            // Block i covers i * 5 s to (i + 1) * 5 s. For example, block 1 of a 12.3 s video
            // spans 5 s to 10 s.
            for (i in 0 until blockCount5S) {
                //分别获取5秒分组，循环添加  5 秒文字贴纸跟动画
                val moduleSticker = timeline.addCustomAnimatedSticker(
                    i * duration5S,
                    duration5S,
                    packageId,
                    "assets:/customAnimatedSticker/logo_and_wenzi.caf"
                )
                moduleSticker?.scale = scale

                val moduleCaption: NvsCaption? = timeline.addModularCaption(
                    captionText,
                    i * duration5S,
                    duration5S
                )
                moduleCaption?.scaleX = scaleText
                moduleCaption?.scaleY = scaleText
                moduleCaption?.textColor = NvsColor(1f, 1f, 1f, 1f)
                moduleCaption?.weight = 700
                moduleCaption?.textAlignment = 0

                if (i % 2 == 0L) {
                    //左上角放置
                    moduleSticker.translateAnimatedSticker(PointF(logoOffsetX, logoOffsetY))
                    moduleCaption?.translateCaption(PointF(captionOffsetX, captionOffsetY))
                } else {
                    //右下角放置
                    moduleSticker.translateAnimatedSticker(
                        PointF(-logoOffsetX, -captionOffsetY - 10 * scaleRatio)
                    )
                    moduleCaption?.translateCaption(PointF(-captionOffsetX + 5 * scaleRatio, -logoOffsetY - 10 * scaleRatio))
                }
            }

            // The end image is appended at the original duration for 4,000,000 µs. duration was
            // read before this call, so the stickers above cover only the source video, while the
            // export uses the lengthened timeline.
            timeline.getVideoTrackByIndex(0).addClip(endImg, duration, 0, 4000000)
                .apply {
                    //关闭图片运动动画
                    this.isImageMotionAnimationEnabled = false
                    this.imageMotionMode = 0
                }

            // A further logo covers the 4 s end image. It sits at x = 0, so it is horizontally
            // centred, and its y is the negated logoFirstY shifted by 30 * scaleRatio.
            val bottomWatermark = timeline.addCustomAnimatedSticker(
                duration,
                4000000,
                packageId,
                "assets:/customAnimatedSticker/logo_and_wenzi.caf"

            )
            bottomWatermark?.scale = scale
            bottomWatermark?.translateAnimatedSticker(PointF(0f, (-logoFirstY + 30 * scaleRatio)))
            // The export starts only on this success path; if the package install fails, nothing
            // is exported.
            exportVideo(timeline, progressCallBack, completeCallBack, mainHandler)
        }
    }

    //导出到缓存目录
    fun exportVideo(
        timeline: NvsTimeline,
        onProgress: (Int, String) -> Unit,
        onComplete: (String) -> Unit,
        handler: Handler
    ) {
        // Output goes to a watermark folder in the SDK context's external cache, and the
        // millisecond timestamp in the name separates successive exports.
        val watermarkDir = File(VeltaTixSdk.getSdkContext().externalCacheDir, "watermark")
        if (!watermarkDir.exists()) {
            watermarkDir.mkdirs()
        }
        val outputPath = watermarkDir.absolutePath + "/watermark_" + System.currentTimeMillis() + ".mp4"

        // The context acquired here is released in removeTimelineAfterFinish or
        // removeTimelineAfterFailure, after compiling ends.
        val streamingContext = NsEngine.acquireStreamContext()
        // Each handler acts only on events whose timeline equals the one being exported.
        val callback = object : NsCompileCallback {

            override fun onCompileProgress(endTimeline: NvsTimeline, progress: Int) {
                if (endTimeline == timeline) {
                    // Progress is reported together with the destination path.
                    onProgress(progress, outputPath)
                }
            }

            override fun onCompileCompleted(
                endTimeline: NvsTimeline,
                success: Boolean
            ) {

            }

            // onComplete is called directly, while removing the timeline and releasing the context
            // are posted to handler and run afterwards.
            override fun onCompileFinished(endTimeline: NvsTimeline) {
                if (endTimeline == timeline) {
                    onComplete(outputPath)
                    NsEngine.removeCompileCallback(this)
                    handler.post {
                        removeTimelineAfterFinish(streamingContext, timeline)
                    }
                }
            }

            // On failure the callback is only unregistered and cleanup is posted; neither
            // onProgress nor onComplete is called, so the caller gets no result.
            override fun onCompileFailed(endTimeline: NvsTimeline) {
                if (endTimeline == timeline) {
                    NsEngine.removeCompileCallback(this)
                    handler.post {
                        removeTimelineAfterFailure(streamingContext, timeline)
                    }
                }
            }

            override fun onCompileCompleted(
                endTimeline: NvsTimeline,
                success: Boolean,
                errorCode: Int,
                compileOutputPath: String,
                outputFormat: Int
            ) {
            }


            private fun removeTimelineAfterFailure(
                streamingContext: NvsStreamingContext,
                timeline: NvsTimeline
            ) {
                streamingContext.removeTimeline(timeline)
                NsEngine.releaseStreamContext()
            }

            private fun removeTimelineAfterFinish(
                streamingContext: NvsStreamingContext,
                timeline: NvsTimeline?
            ) {
                streamingContext.removeTimeline(timeline)
                NsEngine.releaseStreamContext()
            }
        }

        NsEngine.addCompileCallback(callback)

        // The export height is set to the source timeline's height.
        streamingContext.setCustomCompileVideoHeight(timeline.videoRes.imageHeight)
        // An export that cannot start is a failed one: the callback goes and the context is released.
        if (!streamingContext.compileTimeline(
            timeline,
            0,
            timeline.duration,
            outputPath,
            256,
            1,
            8224
        )) {
            callback.onCompileFailed(timeline)
        }
    }
}
