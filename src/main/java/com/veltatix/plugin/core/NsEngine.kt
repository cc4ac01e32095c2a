/*
 * Shares one NvsStreamingContext among callers by reference count and fans its SDK callbacks out
 * to listener lists. The first acquire after init sets up the SDK, creates the context and
 * installs one forwarding adapter per callback slot. Only the release that brings the count to
 * zero clears those slots and tears everything down. Listener lists belong to the object, not the
 * context, so registered listeners keep receiving events after a context is recreated.
 */
package com.veltatix.plugin.core

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsStreamingContext.StreamingEngineCallback
import com.meicam.sdk.NvsTimeline
import com.veltatix.VeltaTixSdk
import com.veltatix.callbacks.NsCompileCallback
import com.veltatix.callbacks.NsPlaybackCallback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 维护 `NvsStreamingContext` 的单例、引用计数、多 listener fan-out。
 *
 * [releaseStreamContext] 在引用计数归零时同步清空 `setXxxCallback`。
 */
@SuppressLint("StaticFieldLeak")  // applicationContext 不会泄漏
object NsEngine {
    /**
     * Set once by init; passed to the SDK setup each time a context is created.
     */
    private var appContext: Context? = null
    /**
     * Null before the first acquire and after the last release.
     */
    private var streamContext: NvsStreamingContext? = null
    /**
     * Number of outstanding acquires; the context is torn down only when this drops from one to
     * zero.
     */
    @Volatile private var acquireCount = 0

    /**
     * Copy-on-write lists let the SDK adapters iterate a snapshot while listeners are added or
     * removed, without a ConcurrentModificationException.
     */
    private val playbackCallbacks = CopyOnWriteArrayList<NsPlaybackCallback>()
    private val compileCallbacks = CopyOnWriteArrayList<NsCompileCallback>()
    private val engineCallbacks = CopyOnWriteArrayList<StreamingEngineCallback>()
    private var initialized = false

    /** 仅首次调用生效。 */
    @Synchronized
    fun init(context: Context) {
        // Later calls return here, so the first context passed is the one kept.
        if (initialized) return
        appContext = context.applicationContext
        initialized = true
    }

    /**
     * acquire 成功返回 StreamCtx，acquireCount+1。
     * 全局只一个实例：首次 acquire 触发 VeltaTixSdk.initMeicamSdk + NvsStreamingContext.getInstance。
     */
    @JvmStatic
    @Synchronized
    fun acquireStreamContext(): NvsStreamingContext {
        // Also true after a full release, so a new context is created and its adapters are
        // registered again.
        if (streamContext == null) {
            createStreamContext()
        }
        acquireCount++
        Log.d("NsEngine", "acquireStreamContext, acquire count: $acquireCount")
        // Non-null here because createStreamContext either assigns the field or throws.
        return streamContext!!
    }

    /**
     * Releases at zero count are ignored. With two holders, the first release only drops the count
     * to one; the second clears all six callback slots, stops the context and releases the SDK,
     * then nulls the field so the next acquire starts fresh.
     */
    @JvmStatic
    @Synchronized
    fun releaseStreamContext() {
        if (acquireCount <= 0) return
        acquireCount--
        Log.d("NsEngine", "releaseStreamContext, acquire count: $acquireCount")
        if (acquireCount != 0) return

        val ctx = streamContext
        if (ctx != null) {
            // 同步清空回调
            ctx.setPlaybackCallback(null)
            ctx.setPlaybackCallback2(null)
            ctx.setCompileCallback(null)
            ctx.setCompileCallback2(null)
            ctx.setCompileCallback3(null)
            ctx.setStreamingEngineCallback(null)
            ctx.stop()
        }
        VeltaTixSdk.releaseSdk()
        streamContext = null
    }

    /**
     * Adding the same listener twice is ignored, so each listener gets one call per event, in
     * registration order.
     */
    @JvmStatic
    fun addPlaybackCallback(callback: NsPlaybackCallback) {
        if (!playbackCallbacks.contains(callback)) playbackCallbacks.add(callback)
    }

    @JvmStatic
    fun removePlaybackCallback(callback: NsPlaybackCallback) {
        if (playbackCallbacks.contains(callback)) playbackCallbacks.remove(callback)
    }

    @JvmStatic
    fun addCompileCallback(callback: NsCompileCallback) {
        if (!compileCallbacks.contains(callback)) compileCallbacks.add(callback)
    }

    @JvmStatic
    fun removeCompileCallback(callback: NsCompileCallback) {
        if (compileCallbacks.contains(callback)) compileCallbacks.remove(callback)
    }

    @JvmStatic
    fun addEngineCallback(callback: StreamingEngineCallback) {
        if (!engineCallbacks.contains(callback)) engineCallbacks.add(callback)
    }

    @JvmStatic
    fun removeEngineCallback(callback: StreamingEngineCallback) {
        if (engineCallbacks.contains(callback)) engineCallbacks.remove(callback)
    }

    private fun createStreamContext() {
        VeltaTixSdk.initMeicamSdk(appContext)
        val ctx = NvsStreamingContext.getInstance()
        streamContext = ctx
        registerSingletonCallbacks(ctx!!)
    }

    /**
     * 在 streamCtx 创建时调用，注册单例 callback，分发给各 listener 集合。
     */
    private fun registerSingletonCallbacks(ctx: NvsStreamingContext) {
        ctx.setPlaybackCallback(object : NvsStreamingContext.PlaybackCallback {
            override fun onPlaybackPreloadingCompletion(timeline: NvsTimeline) {
                for (l in playbackCallbacks) l.onPlaybackPreloadingCompletion(timeline)
            }

            override fun onPlaybackStopped(timeline: NvsTimeline) {
                for (l in playbackCallbacks) l.onPlaybackStopped(timeline)
            }

            override fun onPlaybackEOF(timeline: NvsTimeline) {
                for (l in playbackCallbacks) l.onPlaybackEOF(timeline)
            }
        })

        ctx.setPlaybackCallback2 { timeline, position ->
            for (l in playbackCallbacks) l.onPlaybackTimelinePosition(timeline, position)
        }

        ctx.setCompileCallback(object : NvsStreamingContext.CompileCallback {
            override fun onCompileProgress(timeline: NvsTimeline, progress: Int) {
                Log.d("NsEngine", "onCompileProgress, progress: $progress")
                for (l in compileCallbacks) l.onCompileProgress(timeline, progress)
            }

            override fun onCompileFinished(timeline: NvsTimeline) {
                for (l in compileCallbacks) l.onCompileFinished(timeline)
            }

            override fun onCompileFailed(timeline: NvsTimeline) {
                for (l in compileCallbacks) l.onCompileFailed(timeline)
            }
        })

        // Both completion slots forward to overloads of onCompileCompleted, so a compile listener
        // handles the two-argument and five-argument forms separately.
        ctx.setCompileCallback2 { timeline, isCanceled ->
            Log.d("NsEngine", "onCompileCompleted2, isCanceled: $isCanceled")
            for (l in compileCallbacks) l.onCompileCompleted(timeline, isCanceled)
        }

        ctx.setCompileCallback3 { timeline, isCanceled, errorType, errorMessage, code ->
            Log.d("NsEngine", "onCompileCompleted3, errorType: $errorType, message: $errorMessage")
            for (l in compileCallbacks) {
                l.onCompileCompleted(timeline, isCanceled, errorType, errorMessage, code)
            }
        }

        ctx.setStreamingEngineCallback(object : NvsStreamingContext.StreamingEngineCallback {
            override fun onStreamingEngineStateChanged(state: Int) {
                for (l in engineCallbacks) l.onStreamingEngineStateChanged(state)
            }

            override fun onFirstVideoFramePresented(timeline: NvsTimeline) {
                for (l in engineCallbacks) l.onFirstVideoFramePresented(timeline)
            }
        })
    }
}
