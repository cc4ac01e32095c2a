package com.veltatix

import android.util.Log

/** Debug log of the editor. */
fun debug(block: () -> String) {
    Log.d("VeltaTix", block())
}
