/*
 * Narrows the streaming context's compile callbacks to a single timeline. Each of the five
 * overrides forwards an event to the wrapped callback only when the reported timeline is the very
 * object given to the constructor. Events are dropped when the callback is null. Both fields are
 * final, so the target timeline and the receiver stay fixed for the wrapper's life.
 */
package com.veltatix.callbacks;

import com.meicam.sdk.NvsTimeline;

public class NsCompileCallbackWrapper implements NsCompileCallback {
    public final NvsTimeline  timeline;
    public final NsCompileCallback callback;

    public NsCompileCallbackWrapper(NvsTimeline timeline, NsCompileCallback callback) {
        this.callback = callback;
        this.timeline = timeline;
    }

    @Override
    public void onCompileCompleted(NvsTimeline timeline, boolean success) {
        // The identity check uses ==, not equals, so a different NvsTimeline instance never
        // passes, whatever its content.
        if (this.timeline == timeline) {
            if (callback != null) {
                callback.onCompileCompleted(this.timeline, success);
            }
        }
    }

    @Override
    public void onCompileFailed(NvsTimeline timeline) {
        if (this.timeline == timeline) {
            if (callback != null) {
                callback.onCompileFailed(this.timeline);
            }
        }
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {
        if (this.timeline == timeline) {
            if (callback != null) {
                callback.onCompileFinished(this.timeline);
            }
        }
    }

    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        if (this.timeline == timeline) {
            if (callback != null) {
                callback.onCompileProgress(this.timeline, progress);
            }
        }
    }

    @Override
    public void onCompileCompleted(NvsTimeline timeline, boolean success, int errorCode, String errorMessage, int compileProfile) {
        if (this.timeline == timeline) {
            if (callback != null) {
                // The error code, message and compile profile pass through unchanged. After the
                // check, timeline is the same reference as this.timeline.
                callback.onCompileCompleted(timeline,success,errorCode,errorMessage,compileProfile);
            }
        }
    }


}
