/*
 * Declares the operations the bridge forwards to: playback with optional start and end times,
 * seeking, compiling to a file with pause and resume, per-clip edits, timeline creation and frame
 * grabs. Playback and compile progress come back through the callbacks set here; these take
 * nullable values so the bridge can detach them.
 */
package com.veltatix.plugin.view.template_time_line

import android.graphics.Bitmap

import com.meicam.sdk.NvsTimeline
import com.veltatix.callbacks.NsCompileCallback
import com.veltatix.callbacks.NsPlaybackCallback
import com.veltatix.datainfo.TimelineData

interface NsTimeLineLiveController {
    fun startPlay(startTime: Long = -1, endTime: Long = -1)

    fun setPlayCallback(callback: NsPlaybackCallback?)

    fun stopPlay(release: Boolean = false)

    fun seekTo(time: Long)

    fun compileTimeline(filePath: String)

    fun setCompileCallback(callback: NsCompileCallback?)

    fun pauseCompiling(): Boolean

    fun resumeCompiling(): Boolean

    fun setClipVolumeGain(clipIndex: Int, leftVolumeGain: Float, rightVolumeGain: Float)

    fun createTimeline(timelineData: TimelineData): NvsTimeline

    fun changeClipWithTrimIn(clipIndex: Int, filePath: String, trimIn: Long)

    fun grabFrame(timestamp: Long): Bitmap?
}
