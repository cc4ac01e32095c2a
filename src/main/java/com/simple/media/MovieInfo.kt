package com.simple.media

/**
 * The source video track's parameters, as MovieMuxer reads them from the extractor.
 */
class MovieInfo {
    var path: String = ""
    var width: Int = 0
    var height: Int = 0
    var videoMime: String? = null
    var frameRate: Float = 0f
    var bitRate: Int = 0
    var framesPerImage: Int = 0
    var frameInterval: Int = 0
}
