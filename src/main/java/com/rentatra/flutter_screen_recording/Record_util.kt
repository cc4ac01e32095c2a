/*
 * Holds a fixed table of pixel-size pairs in which the first value is never smaller than the
 * second.
 */
package com.rentatra.flutter_screen_recording

/**
 * Fifteen entries, from 720 by 480 up to 3840 by 2160.
 */
val resolutions = arrayOf(
        Pair<Int, Int>(720, 480),
        Pair<Int, Int>(960, 640),
        Pair<Int, Int>(1080, 720),
        Pair<Int, Int>(1280, 720),
        Pair<Int, Int>(1660, 720),
        Pair<Int, Int>(1280, 768),
        Pair<Int, Int>(1620, 1080),
        Pair<Int, Int>(1920, 1080),
        Pair<Int, Int>(2400, 1080),
        Pair<Int, Int>(2160, 1080),
        Pair<Int, Int>(2520, 1080),
        Pair<Int, Int>(2560, 1440),
        Pair<Int, Int>(2880, 1440),
        Pair<Int, Int>(3200, 1440),
        Pair<Int, Int>(3840, 2160)
)
