package com.veltatix.plugin.view

import com.veltatix.debug

/** Debug log of the editor's views. */
fun String.logx() = debug { this }
