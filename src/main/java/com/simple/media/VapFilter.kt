/*
 * Drives an AnimPlayer from inside a GL filter: each draw() runs the base GlFilter draw and then
 * asks the player to decode the frame at decodeFrame, which callers set beforehand with
 * setDecodeFrame(). The player is built lazily on the first draw and sized from resolution, which
 * setFrameSize() updates. A size set after the player exists does not reach it until release()
 * clears the player and the next draw builds a new one. Player events are passed on to
 * animListener when one is set.
 */
package com.simple.media

import android.util.Size
import com.daasuu.mp4compose.filter.GlFilter
import com.daasuu.mp4compose.gl.GlFramebufferObject
import com.tencent.qgame.mockanimplayer.AnimConfig
import com.tencent.qgame.mockanimplayer.AnimPlayer
import com.tencent.qgame.mockanimplayer.file.FileContainer
import com.tencent.qgame.mockanimplayer.inter.IAnimListener
import com.tencent.qgame.mockanimplayer.util.ALog
import com.tencent.qgame.mockanimplayer.util.IALog
import com.tencent.qgame.mockanimplayer.util.ScaleTypeUtil
import java.io.File

class VapFilter(val vapPath: String) : GlFilter(),
    IAnimListener {
    /**
     * Null until the first onDraw() and again after release().
     */
    var player: AnimPlayer? = null
    /**
     * Frame index passed to decodeOnce() on every draw; it stays 0 until setDecodeFrame() is
     * called.
     */
    private var decodeFrame: Long = 0
    var animListener: IAnimListener? = null
    val scaleTypeUtil = ScaleTypeUtil()

    // External parameter resolution Size
    private var resolution = Size(1280, 720)
    override fun draw(texId: Int, fbo: GlFramebufferObject?) {
        super.draw(texId, fbo)
        // Each call to draw() decodes one frame after the base filter runs.
        onDraw()
    }

    override fun onDraw() {
        if (player == null) {
            player = createPlayer()
        }
        player?.decodeOnce(decodeFrame)
    }

    override fun release() {
        player?.onSurfaceTextureDestroyed()
        // The field is cleared so the next onDraw() builds a fresh player.
        player = null
    }

    override fun setFrameSize(width: Int, height: Int) {
        super.setFrameSize(width, height)
        setResolution(Size(width, height))
    }

    override fun setup() {
        super.setup()
        // Installs a logger whose methods receive the player's messages but only call
        // ALog.isDebug().
        ALog.setLog(object : IALog {
            override fun d(tag: String, msg: String) {
                ALog.isDebug()
            }

            override fun e(tag: String, msg: String) {
                ALog.isDebug()
            }

            override fun i(tag: String, msg: String) {
                ALog.isDebug()
            }

            override fun e(tag: String, msg: String, tr: Throwable) {
                ALog.isDebug()
            }
        })
    }


    /**
     * The player is muted and reports back to this filter; the surface size is given both before
     * and after startPlay(), and scaleTypeUtil gets the same resolution as its layout size.
     */
    fun createPlayer(): AnimPlayer {
        val player = AnimPlayer(null)
        player.setMute(true)
        player.setAnimListener(this)
        player.onSurfaceTextureAvailable(resolution.width, resolution.height)
        player.startPlay(FileContainer(File(vapPath)))
        player.onSurfaceTextureSizeChanged(resolution.width, resolution.height)
        scaleTypeUtil.setLayoutSize(resolution.width, resolution.height)
        return player
    }

    fun setDecodeFrame(frame: Long) {
        decodeFrame = frame
    }

    fun setResolution(resolution: Size) {
        this.resolution = resolution
    }

    override fun onVideoStart() {
        animListener?.onVideoStart()
    }

    override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
        animListener?.onVideoRender(frameIndex, config)
    }

    override fun onVideoComplete() {
        animListener?.onVideoComplete()
    }

    override fun onVideoDestroy() {
        animListener?.onVideoDestroy()
    }

    override fun onFailed(errorType: Int, errorMsg: String?) {
        animListener?.onFailed(errorType, errorMsg)
    }

    /**
     * Gives the video size to scaleTypeUtil, then lets animListener decide the result; with no
     * listener the interface's default is returned.
     */
    override fun onVideoConfigReady(config: AnimConfig): Boolean {
        scaleTypeUtil.setVideoSize(config.width, config.height)
        return animListener?.onVideoConfigReady(config) ?: super.onVideoConfigReady(config)
    }
}
