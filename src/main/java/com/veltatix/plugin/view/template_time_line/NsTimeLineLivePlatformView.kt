/*
 * Hosts an NsTimeLineLiveView as a Flutter platform view. An NsTimeLineLiveBridge connects the
 * view to the messenger using a main-thread coroutine scope. Each instance acquires an NsEngine
 * stream context when built and releases it in dispose. The bridge is unregistered and the view
 * released and removed from its parent before the context is released.
 */
package com.veltatix.plugin.view.template_time_line

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.veltatix.plugin.core.NsEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class NsTimeLineLivePlatformView(
    private val context: Context,
    private val viewId: Int,
    private val messenger: BinaryMessenger,
) : PlatformView {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others; work resumes on
     * the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var liveView: NsTimeLineLiveView? = null
    private var bridge: NsTimeLineLiveBridge? = null

    init {
        NsEngine.acquireStreamContext()

        // 1. 创建 View 容器
        liveView = NsTimeLineLiveView(context).apply {
            id = viewId
        }

        // 2. 初始化 Bridge
        bridge = NsTimeLineLiveBridge(viewId, messenger, liveView!!, scope, context)
        bridge?.register()
    }

    override fun getView(): View? = liveView

    override fun dispose() {
        bridge?.unregister()
        liveView?.release()
        (liveView?.parent as? ViewGroup)?.removeView(liveView)
        NsEngine.releaseStreamContext()
    }
}
