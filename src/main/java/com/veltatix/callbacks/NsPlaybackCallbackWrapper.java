/*
 * Filters playback events from the streaming context down to one timeline. EOF, preloading
 * completion, stop and position updates reach the wrapped callback only when the event's timeline
 * is the same object as the stored one. A null callback makes every event a no-op.
 */
package com.veltatix.callbacks;

import com.meicam.sdk.NvsTimeline;

public class NsPlaybackCallbackWrapper implements NsPlaybackCallback{
    public final NvsTimeline  timeline;
    public final NsPlaybackCallback callback;

    public NsPlaybackCallbackWrapper(NvsTimeline timeline, NsPlaybackCallback callback) {
        this.timeline = timeline;
        this.callback = callback;
    }

    @Override
    public void onPlaybackEOF(NvsTimeline timeline) {
        if (timeline == this.timeline) {
            if (callback != null) {
                callback.onPlaybackEOF(this.timeline);
            }
        }
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {
        if (timeline == this.timeline) {
            if (callback != null) {
                callback.onPlaybackPreloadingCompletion(this.timeline);
            }
        }
    }

    @Override
    public void onPlaybackStopped(NvsTimeline timeline) {
        if (timeline == this.timeline) {
            if (callback != null) {
                callback.onPlaybackStopped(this.timeline);
            }
        }
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long stamp) {
        // Position stamps for other timelines are dropped, so the receiver sees progress only for
        // its own timeline.
        if (timeline == this.timeline) {
            if (callback != null) {
                callback.onPlaybackTimelinePosition(this.timeline, stamp);
            }
        }
    }


}
