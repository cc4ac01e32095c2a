/*
 * Loads numbered PNG frames from a directory and returns the last bitmap that decoded successfully
 * whenever decoding is skipped or fails.
 */
package com.simple.media.muxer

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.chillingvan.canvasgl.CanvasGL

import java.io.File

class FileBitmapFrameProvider(val dir: File, val width: Int, val height: Int) :
    BitmapFrameProvider {
    /**
     * Null until a decode first succeeds, so early frames can come back null.
     */
    private var lastBitmap: Bitmap? = null

    override fun getFrame(glCanvas: CanvasGL, index: Int, decode: Boolean): Bitmap? {
        var bitmap: Bitmap? = null
        if (decode) {
            // For index 3 the file read is dir/3.png.
            val file = File(dir, "$index.png")
            val options = BitmapFactory.Options()
            options.inSampleSize = 1
            bitmap = BitmapFactory.decodeFile(file.path, options)
            if (bitmap != null) {
                lastBitmap = bitmap
            }
        }
        if (bitmap == null) {
            bitmap = lastBitmap
        }
        return bitmap
    }

}
