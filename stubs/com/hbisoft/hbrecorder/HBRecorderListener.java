// Stand-in for HBRecorder's com.hbisoft.hbrecorder.HBRecorderListener (not served), with the
// members its callers use.
package com.hbisoft.hbrecorder;

/** Told of a recording's start, completion, pause, resume and errors. */
public interface HBRecorderListener {
    /** The recording started. */
    void HBRecorderOnStart();

    /** The recording completed and its file is written. */
    void HBRecorderOnComplete();

    /** The recording paused. */
    void HBRecorderOnPause();

    /** The recording failed. */
    void HBRecorderOnError(int errorCode, String reason);

    /** The recording resumed. */
    void HBRecorderOnResume();
}
