/*
 * Tracks the soft keyboard's height in dp through an invisible probe view placed in a window's
 * decor view. Each insets dispatch on the probe converts the bottom IME inset to dp, reports it at
 * once through the changing callback and restarts a 100 ms main-looper timer. When no new insets
 * arrive for 100 ms, the timer passes the last height to the final callback.
 */
package app.ime.height

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class ImeHeightObserver(
    onImeHeightChanging: (height: Float) -> Unit,
    onImeHeightChangeFinally: (height: Float) -> Unit,
) {
    /**
     * Last height given to the changing callback; the timer message reads it when it fires, so the
     * final callback gets the most recent value.
     */
    private var currentHeight = 0F
    private var finalHeight: Float = 0F

    // Reports the last height once the insets have stopped changing
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                _onImeHeightChangeFinally(currentHeight)
            }
        }
    }

    /**
     * Removing the pending message before posting a new one restarts the 100 ms window on every
     * call, e.g. insets at 0, 40 and 90 ms give one final call near 190 ms.
     */
    private val _onImeHeightChanging: (height: Float) -> Unit = {
        onImeHeightChanging(it)
        currentHeight = it
        handler.removeMessages(1)
        val message = Message.obtain(handler, 1)
        handler.sendMessageDelayed(message, 100)
    }

    private val _onImeHeightChangeFinally: (height: Float) -> Unit = {
        handler.removeCallbacksAndMessages(null)
        if (it > 0) {
            if (it != finalHeight) {
                finalHeight = it;
            }
        }
        onImeHeightChangeFinally(it)
    }

    companion object

    /**
     * Returns the insets unchanged instead of consuming them.
     */
    private fun onApplyInsets(subView: View, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val imeHeightPx = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val imeHeightDp = pxToDp(subView.context, imeHeightPx.toFloat())
        _onImeHeightChanging(imeHeightDp)
        return insets
    }

    /**
     * 像素px 转换为 dp
     */
    private fun pxToDp(context: Context, pxValue: Float): Float {
        // For example, 840 px at density 2.625 gives 320 dp; a zero density returns 0 instead of
        // dividing.
        val scale = context.resources.displayMetrics.density
        if (scale == 0F) {
            return 0F
        }
        return (pxValue / scale)
    }


    private class InsetProbeView(context: Context) : View(context)

    private fun getOrAddInsetView(decorView: FrameLayout): View {
        // 在 DecorView 最底层找一个“探针 View”
        var probe: View? = null
        for (i in 0 until decorView.childCount) {
            val child = decorView.getChildAt(i)
            if (child is InsetProbeView) {
                probe = child
                break
            }
        }
        /**
         * Reusing an existing probe means repeated attach calls on the same decor view add at most
         * one probe; index 0 puts it first in drawing order, under the other children.
         */
        if (probe == null) {
            probe = InsetProbeView(decorView.context).apply {
                visibility = View.INVISIBLE
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            decorView.addView(probe, 0) // 放底层，不影响交互和其他逻辑
        }
        return probe
    }

    /**
     * @param decorView Window.DecorView
     *
     */
    fun attach(decorView: View) {
        if (decorView !is FrameLayout) {
            // Only a FrameLayout decor view can host the probe view
            return
        }
        val probeView = getOrAddInsetView(decorView)
        ViewCompat.setOnApplyWindowInsetsListener(probeView) { v, insets ->
            onApplyInsets(probeView, v, insets)
        }
    }
}
