// Stand-in for SVGAPlayer-Android's com.opensource.svgaplayer.SVGAVideoEntity (not served): the movie's header facts
// as SVGAParser read them: videoSize the view box, FPS, frames, p() the format version (under its callers' shortened
// name), clear().
package com.opensource.svgaplayer

import com.opensource.svgaplayer.utils.SVGARect

class SVGAVideoEntity internal constructor(
    private val version: String,
    width: Double,
    height: Double,
    val FPS: Int,
    val frames: Int
) {
    val videoSize = SVGARect(width, height)

    fun p(): String = version

    /** Frees the movie's images and sounds; this stand-in loads none. */
    fun clear() {
    }
}
