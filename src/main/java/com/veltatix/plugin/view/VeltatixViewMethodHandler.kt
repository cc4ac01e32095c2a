/*
 * Translates Flutter method-channel calls into operations on a VeltaTixVideoView. Each handler
 * reads named arguments from the MethodCall, converts them to the types the view expects, calls
 * the view when one exists, and answers the Result. Most handlers still reply true when the view
 * is null, while value queries reply with null, an empty string or a map. Compilation writes into
 * a cache folder it first empties, streams progress through the EventSink using a shared info map,
 * and reports completion or failure over the MethodChannel. Frame grabs run in a main-thread
 * coroutine and save the bitmap on the IO dispatcher.
 */
package com.veltatix.plugin.view

import android.view.View
import com.meicam.sdk.NvsColor
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.veltatix.VeltaTixSdk
import com.veltatix.utils.Util
import com.veltatix.view.VeltaTixVideoView
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Holds no fields: the view, channels, sink and reusable info map all arrive as parameters on each
 * call, so one instance can serve any view.
 */
internal class VeltatixViewMethodHandler{
    //------------------------------方法通道-start--------------------------------------------------
    fun handleSetAudioClipLoop(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        // A missing "loop" argument is forwarded to the view as null.
        val loop = call.argument<Boolean>("loop")
        videoView?.apply {
            setAudioClipLoop(loop)
        }
        // The reply is true even when videoView is null.
        result.success(true)
    }
    //设置字幕对齐方式
    fun handleSetCaptionTextAlignment(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result) {
        // A missing alignment defaults to 0.
        val textAlignment = call.argument<Int>("textAlignment") ?: 0
        videoView?.apply {
            captionTextAlignment = textAlignment
        }
        result.success(true)
    }

    //设置原声音量
    fun handleSetVideoTrackVolume(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        val leftVolumeGain = call.argument<Double>("leftVolumeGain")
        val rightVolumeGain = call.argument<Double>("rightVolumeGain")
        // Both gains must be present, or the volume is left unchanged. Dart doubles arrive as
        // Double and are narrowed to Float for the view.
        if (leftVolumeGain != null && rightVolumeGain != null) {
            videoView?.apply {
                setVideoTrackVolume(leftVolumeGain.toFloat(), rightVolumeGain.toFloat())
            }
        }
        result.success(true)
    }

    //设置背景音量
    fun handleSetAudioTrackVolume(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        val leftVolumeGain = call.argument<Double>("leftVolumeGain")
        val rightVolumeGain = call.argument<Double>("rightVolumeGain")
        // Same rule as the original-sound volume: both gains are required before the background
        // track is changed.
        if (leftVolumeGain != null && rightVolumeGain != null) {
            videoView?.apply {
                setAudioTrackVolume(leftVolumeGain.toFloat(), rightVolumeGain.toFloat())
            }
        }
        result.success(true)
    }

    //显示裁剪框
    fun handleShowDrawRect(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result) {
        videoView?.apply {
            // handleHideDrawRect is the counterpart that passes false.
            setDrawRectVisible(true)
        }
        result.success(true)
    }

    //重新加载时间线
    fun handleRefreshTimeline(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        // Refresh is done only by calling startPlayback; no argument is read.
        videoView?.startPlayback()
        result.success(true)
    }

    fun handleAddAnimatedSticker(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        val packageId = call.argument<String>("packageId")
        videoView?.apply {
            // A missing packageId is forwarded as null.
            addAnimatedSticker(packageId)
        }
        result.success(true)
    }
    //音乐替换
    fun handleSetAudioClip(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result) {
        val filePath = call.argument<String>("filePath")
        videoView?.apply {
            setAudioClip(filePath)
        }
        result.success(true)
    }
    //添加字幕
    fun handleAddCaption(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result) {
        val captionText = call.argument<String>("captionText")
        videoView?.apply{
            addModularCaption(captionText)
        }
        result.success(true)
    }

    fun handleSetFilterIntensity(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        // A missing intensity becomes 0.0, so an absent argument sets the filter to zero instead
        // of leaving it unchanged.
        val intensity = call.argument<Double>("intensity") ?: 0.0
        videoView?.apply {
            setFilterIntensity(intensity.toFloat())
        }
        result.success(true)
    }
    // 设置音乐裁剪入出点
    fun handleTrimAudioClip(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result) {
        val trimIn = call.argument<Int>("trimIn")
        val trimOut = call.argument<Int>("trimOut")
        // The audio trim reads both points only as Int, and nothing is trimmed unless both are
        // present.
        if (trimIn != null && trimOut != null) {
            videoView?.trimAudioClip(trimIn, trimOut)
        }
        result.success(true)
    }
    //视频裁剪入出点
    fun handleTrimVideoClip(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        val tmpTrimIn = call.argument<Any>("trimIn")
        val tmpTrimOut = call.argument<Any>("trimOut")
        // The standard Flutter codec sends integers that fit in 32 bits as Int and larger ones as
        // Long, so both are widened to Long. Example: 5000000 arrives as Int and becomes 5000000L;
        // null or any other type becomes 0.
        val trimIn: Long = when {
            tmpTrimIn is Long -> {
                tmpTrimIn
            }
            tmpTrimIn is Int -> {
                tmpTrimIn.toLong()
            }
            else -> {
                0
            }
        }
        val trimOut: Long = when {
            tmpTrimOut is Long -> {
                tmpTrimOut
            }
            tmpTrimOut is Int -> {
                tmpTrimOut.toLong()
            }
            else -> {
                0
            }
        }
        // Unlike the audio trim, the view is always called here, even when both points fell back
        // to 0.
        videoView?.trimVideoClip(trimIn, trimOut)
        result.success(true)
    }
    //开始播放
    fun handlePlay(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        // A missing "show" flag counts as true.
        val show = call.argument<Boolean>("show") ?: true
        videoView?.apply {
            setPlaybackFlag(show)
        }
        result.success(true)
    }
    //移除音乐
    fun handleClearAudioClips(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        videoView?.apply {
            clearAudioClips()
        }
        result.success(true)
    }
    fun handlePause(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        videoView?.apply {
            // Pausing sets a paused flag on the view; handleSetAddCaption clears the same flag
            // with false.
            setPlaybackPaused(true)
        }
        result.success(true)
    }
    //跳转到指定位置
    fun handleSeek(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        val tmpTime =  call.argument<Any>("seekTime")
        // Same Int/Long widening as the video trim, but an unusable value becomes null first and
        // is then replaced by 0 at the call below.
        val seekTime: Long? = when {
            tmpTime is Long -> {
               tmpTime
            }
            tmpTime is Int -> {
                tmpTime.toLong()
            }
            else -> {
                null
            }
        }
        videoView?.apply {
            // The second argument is always 0.
            updateFragment(seekTime ?: 0, 0)

        }
        result.success(true)
    }

    fun handleHideDrawRect(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        videoView?.apply {
            setDrawRectVisible(false)
        }
        result.success(true)
    }
    //编译视频
   fun compileTimeline(videoView: VeltaTixVideoView?, filePath: String, methodChannel: MethodChannel, eventSink: EventChannel.EventSink?, infoMap: MutableMap<String, Any?>, call: MethodCall, result: MethodChannel.Result){
       var outputPath: String
       // Compiled output goes into a veltatix_tmp folder under the app's external cache directory.
       val tmpDir = File(VeltaTixSdk.getSdkContext().externalCacheDir, "veltatix_tmp")
       if(!tmpDir.exists()){
           tmpDir.mkdirs()
       }else{
           // Before each compile only plain files in the folder are deleted; subdirectories are
           // kept, and a failed delete is skipped so that file may remain.
           val files = tmpDir.listFiles()
           files?.forEach { file ->
               try{
                   if(file.isFile){
                       file.delete()
                   }else if(file.isDirectory){

                   }
               }catch (e : Throwable){
                   // 删除失败则忽略
               }
           }
       }
       // A millisecond timestamp prefix keeps names distinct between compiles, e.g.
       // 12345_veltatix_output.mp4.
       outputPath = File(tmpDir, "${System.currentTimeMillis()}_veltatix_output.mp4").absolutePath
       // Only a real boolean true selects the high bitrate grade; a missing, false or non-boolean
       // value compares unequal and gives false.
       val isCompileBitrateGradeHigh = call.argument<Any>("isCompileBitrateGradeHigh") == true
       videoView?.apply {
           // The view gets two callbacks: the SDK CompileCallback for failure and progress, and a
           // completion lambda that forwards outputPath and the cancel flag to onCompileCompleted.
           compileVideo(isCompileBitrateGradeHigh, outputPath, object : NvsStreamingContext.CompileCallback{
               override fun onCompileFailed(timeline: NvsTimeline?) {
                   // The failure event carries the filePath passed in by the caller, not
                   // outputPath.
                   methodChannel.invokeMethod("onCompileFailed", filePath)
               }

               override fun onCompileFinished(timeline: NvsTimeline?) {
                   // 结果在编译完成回调中处理
               }

               override fun onCompileProgress(timeline: NvsTimeline?, progress: Int) {
                   // The shared infoMap is cleared and refilled with only the progress as a
                   // Double, and the same map object is sent on every progress tick.
                   infoMap.clear().apply {
                       infoMap["progress"] = progress.toDouble()
                   }
                   eventSink?.success(infoMap)
               }
           }, { timeline, isCanceled ->
               onCompileCompleted(outputPath, methodChannel, timeline, isCanceled)
           })
       }
       // True here only means the compile was started; the outcome arrives later as
       // compileTimelineFinished or onCompileFailed.
       result.success(true)
    }
    //删除时间线上的时间片段
    fun handleDeleteSelected(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        videoView?.apply {
            deleteSelected()
        }
        result.success(true)
    }
    //设置添加字幕模式
    fun handleSetAddCaption(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        videoView?.apply {
            setDrawRectVisible(true)
        }
        // The draw rect is shown in every case; when isAddCaption is anything but true, including
        // missing, the paused flag is also cleared.
        val isAddCaption = call.argument<Boolean>("isAddCaption")
        if(isAddCaption != true){
            //恢复播放
            videoView?.setPlaybackPaused(false)
        }
        result.success(true)
    }
    //获取当前字幕对齐方式
    fun handleGetCaptionTextAlignment(videoView: VeltaTixVideoView?, infoMap: MutableMap<String, Any?>, call: MethodCall, result: MethodChannel.Result){
        // Without a view the map is null.
        result.success(videoView?.run {
            val tmpAlignment = captionTextAlignment
            // The shared map is cleared so it holds only textAlignment, and that same map instance
            // is the reply.
            infoMap.clear().apply {
                infoMap["textAlignment"] = tmpAlignment
            }
            infoMap
        })
    }
    //获取当前字幕字体
    fun handleGetCaptionFont(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        // Replies null when there is no view.
        result.success(videoView?.captionFont)
    }
    //获取当前滤镜信息
    fun handleGetVideoFxInfo(videoView: VeltaTixVideoView?, infoMap: MutableMap<String, Any?>, call: MethodCall, result: MethodChannel.Result){
        // With no view or no current raw effect, both values below are null and the reply is an
        // empty map.
        val filter = videoView?.run {
            curRawFx
        }
        val intensity = filter?.filterIntensity
        val packageId = filter?.videoFxPackageId
        // Each key is added only when its value is non-null, so the Dart side must handle absent
        // keys.
        infoMap.clear().apply {
            intensity?.let {
                infoMap["intensity"] = it
            }
            packageId?.let {
                infoMap["videoFxPackageId"] = it
            }
        }
        result.success(infoMap)
    }
    //返回指定时间位置图像
    fun handleGrabImageAtTimestamp(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        // Reading a Number accepts either Int or Long from the codec; a missing timestamp means 0.
        val timestamp = call.argument<Number>("timestamp")?.toLong() ?: 0L
        grabImageFromTimelineWithTime(videoView, timestamp, result)
    }
    //返回当前帧图像
    fun handleGrabCurrentImage(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result) {
        // Uses the view's current timeline position, or 0 without a view.
        val timestamp = videoView?.timelineCurrentPosition ?: 0L
        grabImageFromTimelineWithTime(videoView, timestamp, result)
    }
    fun grabImageFromTimelineWithTime(view: VeltaTixVideoView?, timestamp: Long, result: MethodChannel.Result){
        // The frame grab runs in a coroutine on the main thread, which answers the result when it
        // completes. Without a bitmap, the reply is an empty string.
        GlobalScope.launch(Dispatchers.Main) {
            val bitmap = view?.grabFrame(timestamp)
            // A null view also reaches this branch, since grabFrame is then never called.
            if(bitmap == null){
                result.success("")
            }else{
                val path = withContext(Dispatchers.IO) {
                    val fileName = "meicam_${System.currentTimeMillis()}.jpg"
                    // The JPEG is named with a millisecond timestamp and placed in the external
                    // cache directory of the view's context.
                    val outputPath = File(view.context!!.externalCacheDir, fileName).absolutePath
                    val saveSucceeded = Util.saveBitmap(bitmap, outputPath)
                    // A failed save also yields an empty string, the same reply as when no bitmap
                    // was grabbed.
                    if(saveSucceeded){
                        outputPath
                    }else{
                        ""
                    }
                }
                result.success(path)
            }
        }
    }
    //显示或隐藏当前页
    fun handleSetVisible(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        // A missing flag shows the page.
        val visible = call.argument<Boolean>("visible") ?: true
        // INVISIBLE hides the view but keeps its layout space, unlike GONE.
        videoView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        result.success(true)
    }
    //检测是否已经在播放
    fun handleIsPlaying(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        // Replies null rather than false when there is no view.
        result.success(videoView?.isPlaying)
    }
    //检测时间线是否已编辑
    fun handleIsTimelineEdited(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        result.success(videoView?.isTimelineEdited)
    }
    //检测是否存在字体簇
    fun handleSetCaptionFont(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        val fontName = call.argument<String>("family")
        // The reply is whatever setCaptionFont returns, or null without a view; a missing family
        // is passed as an empty string.
        result.success(videoView?.setCaptionFont(fontName ?: ""))
    }
    //修改字幕文字
    fun handleUpdateCaptionText(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        val captionText = call.argument<String>("captionText")
        videoView?.apply {
           // A missing captionText is forwarded as null.
           setCaptionText(captionText)
        }
        result.success(true)
    }
    //修改字幕颜色
    fun handleSetCaptionColor(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        // Channels arrive on a 0–255 scale and are divided by 255 for NvsColor's 0–1 floats.
        // Missing r, g or b become 0 and a missing alpha becomes 255, so no arguments give opaque
        // black (0, 0, 0, 1). Example: r=255, g=128 gives 1.0 and about 0.502.
        val r = call.argument<Double>("r")?.toFloat() ?: 0.0f
        val g = call.argument<Double>("g")?.toFloat() ?: 0.0f
        val b = call.argument<Double>("b")?.toFloat() ?: 0.0f
        val a = call.argument<Double>("a")?.toFloat() ?: 255.0f
        val color = NvsColor(r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f)
        videoView?.apply {
            setCaptionColor(color)
        }
        result.success(true)
    }
    fun handleRestoreTimeline(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        videoView?.restoreTimeline()
        result.success(true)
    }
    fun handlePauseCompiling(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        videoView?.pauseCompiling()
        result.success(true)
    }
    fun handleResumeCompiling(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        videoView?.resumeCompiling()
        result.success(true)
    }
    fun handleInsertFx(videoView: VeltaTixVideoView?, infoMap: MutableMap<String, Any?>, call: MethodCall, result: MethodChannel.Result){
        val videoFxPackageId = call.argument<String>("videoFxPackageId")
        // A missing intensity becomes 0.0f before it is passed to insertFx.
        val intensity = (call.argument<Double>("intensity") ?: 0.0).toFloat()
        val insertedFx = videoView?.run {
            insertFx(videoFxPackageId, intensity)
        }
        // The reply reports the intensity the inserted effect holds, or 0.0 when there is no view
        // or insertFx returns null, so this map always contains the intensity key.
        val filterIntensity = insertedFx?.filterIntensity ?: 0.0f
        infoMap.clear().apply {
            infoMap["intensity"] = filterIntensity
        }
        result.success(infoMap)
    }
    fun handleSeekToStart(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        videoView?.apply {
            // Passes -1L, the same value handleSeekToStartTime uses when no startTime is given.
            seekTo(-1L)
        }
        result.success(true)
    }
    //跳转到指定起始时间，未传入时为 -1
    fun handleSeekToStartTime(videoView: VeltaTixVideoView?, call: MethodCall, result: MethodChannel.Result){
        // Reading a Number accepts either Int or Long; a missing value falls back to -1L.
        val startTime = call.argument<Number>("startTime")?.toLong()
        videoView?.apply {
            seekTo(startTime ?: -1L)
        }
        result.success(true)
    }
    //------------------------------方法通道-end--------------------------------------------------
    companion object {
        /**
         * Sends the output path as a one-element list under "outPaths" on compileTimelineFinished,
         * with a null path replaced by an empty string, e.g. {outPaths:
         * ["…/12345_veltatix_output.mp4"]}.
         */
        fun onCompileCompleted(outputPath: String?, methodChannel: MethodChannel, timeline: NvsTimeline?, isCanceled: Boolean) {
            // A canceled compile did not succeed, so no completion message is sent.
            if(isCanceled){
            }else{
                val commitMap = mapOf("outPaths" to listOf(outputPath ?: ""))
                methodChannel.invokeMethod("compileTimelineFinished", commitMap)
            }
        }
    }
}
