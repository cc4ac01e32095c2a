/*
 * Wraps one audio-only Meicam timeline whose track 0 holds a single clip, which is loaded,
 * trimmed, looped, gain-adjusted, played or exported as m4a. The timeline is made in init and set
 * to null by release; every method except release and stop first checks the timeline and the
 * shared streaming context and does nothing if either is null. A clip must first be added by
 * replaceAudioClip before the trim, loop and export calls have any effect, and release should come
 * last. Playback and compile events arrive through NsEngine and are filtered by comparing against
 * this controller's timeline.
 */
package com.veltatix.plugin.view

import android.content.Context
import com.meicam.sdk.NvsAudioTrack
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTrack
import com.veltatix.VeltaTixSdk
import com.veltatix.callbacks.NsCompileCallback
import com.veltatix.callbacks.NsPlaybackCallback
import com.veltatix.callbacks.NsPlaybackCallbackWrapper
import com.veltatix.plugin.core.NsEngine
import com.veltatix.utils.TimelineUtil

class ImageMusicController(private val context: Context, playbackListener: NsPlaybackCallback?) {

    /**
     * The streaming context comes from a process-wide getInstance, so stop and playback calls here
     * act on the same context used by other timelines.
     */
    private var streamingContext = NvsStreamingContext.getInstance()
    private var timeline: NvsTimeline?=null

    /** Passes on the playback events of this controller's timeline only. */
    private var playbackCallback: NsPlaybackCallback? = null

    /**
     * The SDK is initialized before the timeline is created, so the timeline depends on that
     * setup.
     */
    init{
        VeltaTixSdk.initMeicamSdk(context)
        timeline=TimelineUtil.createAudioTimeline()
        playbackListener?.let {
            // The wrapper is kept in playbackCallback so release can unregister the same instance
            // from NsEngine.
            playbackCallback = NsPlaybackCallbackWrapper(timeline, it).also { wrapper -> NsEngine.addPlaybackCallback(wrapper) }
        }
    }

    /**
     * Empties track 0 and then appends the file, so clip 0 is the clip that the trim, loop and
     * export methods act on; a null path leaves the track unchanged.
     */
    fun replaceAudioClip(audioPath:String?) {
        val enTimeline = timeline
        if (audioPath != null && streamingContext != null) {
            if(enTimeline != null) {
                val audioTrack: NvsAudioTrack = enTimeline.getAudioTrackByIndex(0)
                audioTrack.removeAllClips()
                audioTrack.appendClip(audioPath)
            }
        }
    }

    /**
     * The Int bounds are widened to Long and applied to clip 0 only; nothing happens while the
     * track is empty.
     */
    fun changeAudioClipTrimPoints(trimIn:Int, trimOut:Int){
        val enTimeline = timeline
        if (streamingContext != null && enTimeline != null) {
            val audioTrack: NvsAudioTrack = enTimeline.getAudioTrackByIndex(0)
            if(audioTrack.clipCount > 0){
                val clip = audioTrack.getClipByIndex(0)
                // Order the two changes so trim in never passes trim out
                if(trimOut.toLong()  <= clip.trimIn) {
                    clip.changeTrimInPoint(trimIn.toLong(), true)
                    clip.changeTrimOutPoint(trimOut.toLong(), true)
                }else{
                    clip.changeTrimOutPoint(trimOut.toLong(), true)
                    clip.changeTrimInPoint(trimIn.toLong(), true)
                }
            }
        }
    }
    /**
     * Compiles the whole timeline, from 0 to its duration, to a new file, and passes the file path
     * and the percentage to callBack on each progress event; finish and failure are not reported
     * to callBack.
     */
    fun exportAudio(callBack: (String, Int) -> Unit) {
        val enStreamingContext = streamingContext
        val enTimeline = timeline
        if (enStreamingContext != null && enTimeline != null) {
            // The non-null assertion throws if the SDK context has no external cache directory.
            val audioDirStr: String = VeltaTixSdk.getSdkContext().externalCacheDir!!.absolutePath
            // Example: a cache dir of /x/cache at millis 1700 gives
            // /x/cache/edited_audio_1700.m4a, so each export writes a new file.
            val audioPath: String = "$audioDirStr/edited_audio_${System.currentTimeMillis()}.m4a"
            val audioTrack: NvsAudioTrack = enTimeline.getAudioTrackByIndex(0)
            if(audioTrack.clipCount > 0) {
                // Progress is passed on only for this controller's timeline. The listener removes
                // itself when that timeline's compile finishes or fails, or when the compile does
                // not start, so each export registers a fresh one.
                val listener = object : NsCompileCallback {
                    override fun onCompileProgress(timeline: NvsTimeline?, progress: Int) {
                        if (timeline == this@ImageMusicController.timeline) {
                            callBack.invoke(audioPath, progress)
                        }
                    }

                    override fun onCompileFinished(timeline: NvsTimeline?) {
                        if (timeline == this@ImageMusicController.timeline) {
                            NsEngine.removeCompileCallback(this)
                        }
                    }

                    override fun onCompileCompleted(
                        timeline: NvsTimeline?,
                        isCanceled: Boolean,
                        errorType: Int,
                        errorString: String?,
                        flags: Int
                    ) {
                    }

                    override fun onCompileFailed(timeline: NvsTimeline?) {
                        if (timeline == this@ImageMusicController.timeline) {
                            NsEngine.removeCompileCallback(this)
                        }
                    }

                    override fun onCompileCompleted(timeline: NvsTimeline?, isCanceled: Boolean) {
                    }
                }
                // The listener is added before compileTimeline starts, so progress events sent
                // right away still reach it.
                NsEngine.addCompileCallback(listener)
                // resolution grade, bitrate grade, flags
                if (!enStreamingContext.compileTimeline(
                    enTimeline,
                    0,
                    enTimeline.duration,
                    audioPath,
                    256,
                    1,
                    8,
                )) {
                    NsEngine.removeCompileCallback(listener)
                }
            }
        }
    }

    /**
     * This is true only while track 0 holds at least one clip; it is false after release.
     */
    fun hasAudio(): Boolean {
        val enStreamingContext = streamingContext
        val enTimeline = timeline
        if (enStreamingContext != null && enTimeline != null) {
            val audioTrack: NvsTrack = enTimeline.getAudioTrackByIndex(0)
            return audioTrack.clipCount > 0
        }
        return false
    }

    /**
     * Playback runs from startTime to the end of the timeline.
     */
    fun playTimeline(startTime:Long){
        val enStreamingContext = streamingContext
        val enTimeline = timeline
        if(enStreamingContext != null && enTimeline != null){
            // size mode, preload, flags
            enStreamingContext.playbackTimeline(enTimeline, startTime, enTimeline.duration, 1, true, 128)

        }
    }
    /**
     * Playback is stopped before the timeline is removed. Setting timeline to null makes the later
     * guarded calls no-ops, and it makes the compile filters stop matching.
     */
    fun release(){
        playbackCallback?.let { NsEngine.removePlaybackCallback(it) }
        streamingContext.stop()
        streamingContext.removeTimeline(timeline)
        timeline = null
    }

    /**
     * Empties track 0, so hasAudio becomes false and the trim, loop and export calls do nothing
     * until a clip is added again.
     */
    fun clearAudioClips() {
        val enStreamingContext = streamingContext
        val enTimeline = timeline
        if (enStreamingContext != null && enTimeline != null) {
            val audioTrack: NvsAudioTrack = enTimeline.getAudioTrackByIndex(0)
            audioTrack.removeAllClips()
        }
    }

    fun setClipLoop(loop: Boolean) {
        val enStreamingContext = streamingContext
        val enTimeline = timeline
        if (enStreamingContext != null && enTimeline != null) {
            val audioTrack: NvsAudioTrack = enTimeline.getAudioTrackByIndex(0)
            if (audioTrack.clipCount > 0) {
                val clip = audioTrack.getClipByIndex(0)
                clip.setLoopAudio(loop)
            }
        }
    }

    /**
     * The gain is set on the track, not on the clip, so it still applies after replaceAudioClip
     * swaps the clip.
     */
    fun setVolumeGain(leftChannelGain:Float, rightChannelGain:Float){
        val enStreamingContext = streamingContext
        val enTimeline = timeline
        if(enStreamingContext != null && enTimeline != null){
            val track = enTimeline.getAudioTrackByIndex(0)
            track.setVolumeGain(leftChannelGain, rightChannelGain)
        }
    }

    /**
     * Unlike release, this keeps the timeline and the playback callback, so playTimeline can
     * resume afterwards.
     */
    fun stop(){
        streamingContext?.let { it.stop() }
    }
}
