/*
 * Video track MIME type and bitrate in bps; the defaults mean unknown.
 */
package com.ralderex.flutter_video_info

class VideoField {
    var mimeType = ""

    var bitRate = 0L
}
