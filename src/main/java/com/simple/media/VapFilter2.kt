/*
 * Drives an AnimPlayer one frame at a time into a caller-supplied GL framebuffer and relays the
 * player's callbacks to an optional listener. vapCopy, filePath, scaleTypeUtil and surfaceSize are
 * lateinit, so they must be assigned (surfaceSize through setResolution) before setup or the first
 * drawFrame. drawFrame creates the player on first use, points its render at the output
 * framebuffer, then decodes one frame. release drops the player, so the next draw builds a new one
 * and starts the file again. onVideoConfigReady passes the video size to scaleTypeUtil before
 * forwarding.
 */
package com.simple.media

import android.util.Size
import com.daasuu.mp4compose.gl.GlFramebufferObject
import com.tencent.qgame.mockanimplayer.AnimConfig
import com.tencent.qgame.mockanimplayer.AnimPlayer
import com.tencent.qgame.mockanimplayer.Render
import com.tencent.qgame.mockanimplayer.file.FileContainer
import com.tencent.qgame.mockanimplayer.inter.IAnimListener
import com.tencent.qgame.mockanimplayer.util.ALog
import com.tencent.qgame.mockanimplayer.util.IALog
import com.tencent.qgame.mockanimplayer.util.ScaleTypeUtil
import java.io.File

class VapFilter2 : IAnimListener {

    lateinit var vapCopy: VapCopy
    var player: AnimPlayer? = null
    lateinit var filePath: String

    lateinit var scaleTypeUtil: ScaleTypeUtil
    /**
     * The order is surface available, then startPlay on filePath, then surface size changed and
     * the layout size on scaleTypeUtil, all using surfaceSize. Passing this as the listener routes
     * every player callback through the overrides below.
     */
    fun createPlayer(): AnimPlayer {
        val player = AnimPlayer(null)
        player.setAnimListener(this)
        player.setMute(true)

        player.onSurfaceTextureAvailable(
            surfaceSize.width,
            surfaceSize.height
        )
        player.startPlay(
            FileContainer(
                File(filePath)
            )
        );
        player.onSurfaceTextureSizeChanged(
            surfaceSize.width,
            surfaceSize.height
        )
        scaleTypeUtil.setLayoutSize(
            surfaceSize.width,
            surfaceSize.height
        )
        return player
    }

    /**
     * input is enabled first. A null output gives framebuffer id 0, which in OpenGL names the
     * default framebuffer. The id is only set when the decoder's render is a Render, and it is set
     * again on every call.
     */
    fun drawFrame(input: GlFramebufferObject?, output: GlFramebufferObject?) {
        input?.enable()
        // The player is created here when missing, so the first frame also goes to output.
        (player ?: createPlayer().also { player = it }).let {
            val render = it.getDecoder()?.getRender()
            if (render is Render) {
                render.setFrameBufferId(output?.frameBufferName ?: 0)
            }
        }
        decodeFrame()
    }

    /**
     * Also callable on its own. It creates the player if none exists, then asks it to decode a
     * single frame.
     */
    fun decodeFrame() {
        if (player == null) {
            player = createPlayer()
        }
        player?.decodeOnce(null)
    }

    /**
     * Destroys the player's surface and clears the reference, so a later drawFrame or decodeFrame
     * calls createPlayer again.
     */
    fun release() {
        player?.onSurfaceTextureDestroyed()
        player = null
    }

    /**
     * Read by createPlayer. It must be set by one of the setResolution overloads before the first
     * frame.
     */
    lateinit var surfaceSize: Size
    fun setResolution(width: Int, height: Int) {
        setResolution(Size(width, height))
    }

    fun setResolution(resolution: Size) {
        this.surfaceSize = resolution
    }

    /**
     * Needs vapCopy assigned, since it calls initProgram on it. It also installs a process-wide
     * ALog sink for the player library.
     */
    fun setup() {
        vapCopy.initProgram()
        ALog.setLog(object : IALog {
            override fun d(tag: String, msg: String) {
                if (ALog.isDebug()) {
                    // 日志级别执行判断
                }
            }

            override fun e(tag: String, msg: String) {
                if (ALog.isDebug()) {
                    // 日志级别执行判断
                }
            }

            override fun e(tag: String, msg: String, tr: Throwable) {
                if (ALog.isDebug()) {
                    // 日志级别执行判断
                }
            }

            override fun i(tag: String, msg: String) {
                if (ALog.isDebug()) {
                    // 日志级别执行判断
                }
            }
        })
    }

    /**
     * When null, callbacks stop here, except onVideoConfigReady, which falls back to the interface
     * default.
     */
    var listener: IAnimListener? = null

    override fun onFailed(errorType: Int, errorMsg: String?) {
        listener?.onFailed(errorType, errorMsg)
    }

    override fun onVideoComplete() {
        listener?.onVideoComplete()
    }

    /**
     * scaleTypeUtil gets the video size here and the layout size in createPlayer, so it holds both
     * before frames are drawn.
     */
    override fun onVideoConfigReady(config: AnimConfig): Boolean {
        scaleTypeUtil.setVideoSize(
            config.width,
            config.height
        )
        return listener?.onVideoConfigReady(config) ?: super.onVideoConfigReady(config)
    }

    override fun onVideoDestroy() {
        listener?.onVideoDestroy()
    }

    override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
        listener?.onVideoRender(frameIndex, config)
    }

    override fun onVideoStart() {
        listener?.onVideoStart()
    }

}
