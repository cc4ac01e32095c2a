/*
 * Draws content for one frame time onto a GL canvas.
 */
package com.simple.media.render

import com.chillingvan.canvasgl.CanvasGL

interface VideoRender {

    fun drawFrame(glCanvas: CanvasGL, frameTime: Long)

}
