package com.evvemex.liveness;

import android.media.projection.MediaProjection;

/**
 * State shared by the screens of one session: the media projection for screen recording.
 */
public class SessionState {
    public MediaProjection mediaProjection;

    public static final class Holder {
        public static final SessionState instance = new SessionState();
    }
}
