package com.ralderex.flutter.facedetection

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtils {
    /** Decodes encoded image bytes (PNG, JPEG, ...) to the ARGB_8888 bitmap the detector takes. */
    fun bytesToBitmap(bytes: ByteArray): Bitmap {
        val options = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: throw IllegalArgumentException("Bytes are not a decodable image")
    }
}
