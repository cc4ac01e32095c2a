package com.veltatix.plugin.view.template_time_line

import com.meicam.sdk.NvsIconGenerator

/**
 * 取消异步缩略图生成任务的处理器，供协程取消钩子调用。
 */
internal class IconTaskCanceller : (Throwable?) -> Unit {
    /** 原生缩略图生成器实例 */
    lateinit var generator: NvsIconGenerator

    /** 需要取消的任务 id，由当前 generator 分配 */
    var taskId: Long = 0L

    /** 协程取消时会触发该方法，向底层请求取消异步任务。 */
    override fun invoke(cause: Throwable?) {
        // Coroutine cancellation hooks pass the cancellation cause here. generator must be
        // assigned before this runs, or lateinit access throws.
        cancelIconTask(cause)
    }

    /**
     * 通知原生 SDK 取消指定的缩略图请求。
     *
     * @param cause 触发取消的异常，未使用
     */
    fun cancelIconTask(cause: Throwable?) {
        // cause is ignored. Only taskId selects which request to cancel.
        generator.cancelTask(taskId)
    }
}
