// Stand-in for HBRecorder's com.hbisoft.hbrecorder.HBRecorderListener (not served), under the
// shortened names its callers use.
package com.hbisoft.hbrecorder;

/** Told of a recording's start, completion, pause, resume and errors. */
public interface HBRecorderListener {
    /** The recording started. */
    void a();

    /** The recording completed and its file is written. */
    void b();

    /** The recording paused. */
    void c();

    /** The recording failed. */
    void d(int errorCode, String reason);

    /** The recording resumed. */
    void e();
}
