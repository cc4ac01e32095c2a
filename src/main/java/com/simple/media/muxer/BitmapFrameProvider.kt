/*
 * Contract for supplying a frame's bitmap by index, optionally decoding it anew.
 */
package com.simple.media.muxer

import android.graphics.Bitmap

import com.chillingvan.canvasgl.CanvasGL

interface BitmapFrameProvider {

    fun getFrame(glCanvas: CanvasGL, index: Int, decode: Boolean): Bitmap?

}
