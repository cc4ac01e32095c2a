package com.veltatix.plugin.view.template_time_line

import android.graphics.Bitmap
import com.meicam.sdk.NvsIconGenerator
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * [NvsIconGenerator.IconCallback] 的协程适配器，
 * 用于在异步生成完成时唤醒等待的协程并清理资源。
 */
internal class IconReadyCallback : NvsIconGenerator.IconCallback {
    /** 协程的续体，等待原生 SDK 回调 */
    lateinit var continuation: CancellableContinuation<Bitmap?>

    /** 当前等待的任务 id，用于匹配回调 */
    var taskId: Long = 0L

    /** 回调返回后需要统一释放的生成器实例 */
    lateinit var generator: NvsIconGenerator

    /**
     * 回调入口，在原生 SDK 完成缩略图生成后被调用。
     *
     * @param icon 生成的帧图
     * @param timestamp 帧时间戳，此处不使用
     * @param id 回调任务 id，与发起请求时一致
     */
    override fun onIconReady(icon: Bitmap?, timestamp: Long, id: Long) {
        // A callback carrying a different task id, or arriving after completion, resumes with null
        // rather than another request's bitmap.
        if (continuation.isCompleted || taskId != id) {
            continuation.resume(null)
        } else {
            continuation.resume(icon)
        }
        // Cleanup runs after every callback, matched or not. The generator is released after its
        // first callback, so it serves a single request.
        generator.setIconCallback(null)
        generator.release()
    }
}
