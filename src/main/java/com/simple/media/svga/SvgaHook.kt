package com.simple.media.svga

import com.opensource.svgaplayer.SVGADrawable

/**
 * Sets SVGADrawable state whose setters the player keeps internal, through its fields.
 */
object SvgaHook {

    private fun field(name: String) =
        SVGADrawable::class.java.getDeclaredField(name).apply { isAccessible = true }

    fun setCleared(drawable: SVGADrawable?, cleared: Boolean) {
        drawable?.let { field("cleared").setBoolean(it, cleared) }
    }

    fun setCurrentFrame(drawable: SVGADrawable?, frame: Int) {
        drawable?.let { field("currentFrame").setInt(it, frame) }
    }
}
