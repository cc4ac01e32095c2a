// Stand-in for HBRecorder's com.hbisoft.hbrecorder.HBRecorder (a device screen recorder, not
// served), under the shortened names its callers use. No screen is captured here: a recording
// opens its output file on start and closes it on stop, telling the listener of each.
package com.hbisoft.hbrecorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HBRecorder {
    private final HBRecorderListener listener;
    private Uri outputUri;
    private String fileName;
    private String outputPath;
    private String filePath;
    private FileOutputStream output;

    public HBRecorder(Context context, HBRecorderListener listener) {
        this.listener = listener;
    }

    /** Path of the current or last recording. */
    public String j() {
        return filePath;
    }

    /** Starts recording with the screen-capture consent's result. */
    public void D(Intent data, int resultCode) {
        File file = outputUri != null ? new File(outputUri.getPath()) : new File(outputPath, fileName);
        try {
            file.getParentFile().mkdirs();
            output = new FileOutputStream(file);
        } catch (IOException e) {
            listener.d(100, e.getMessage());
            return;
        }
        filePath = file.getPath();
        listener.a();
    }

    /** Whether a recording is running. */
    public boolean l() {
        return output != null;
    }

    /** Stops the recording and completes its file. */
    public void G() {
        try {
            output.close();
        } catch (IOException e) {
            listener.d(100, e.getMessage());
            return;
        } finally {
            output = null;
        }
        listener.b();
    }

    public void w(Uri uri) {
        outputUri = uri;
    }

    public void q(String name) {
        fileName = name;
    }

    public void v(String path) {
        outputPath = path;
    }

    // Encoder, audio and notification settings: nothing is encoded here.
    public void n(int audioBitrate) {
    }

    public void o(int audioSamplingRate) {
    }

    public void m(boolean audioEnabled) {
    }

    public void k(boolean hdVideo) {
    }

    public void p(String audioSource) {
    }

    public void A(String videoEncoder) {
    }

    public void z(int videoBitrate) {
    }

    public void B(int videoFrameRate) {
    }

    public void y(int height, int width) {
    }

    public void x(int density) {
    }

    public void u(String outputFormat) {
    }

    public void s(int smallIcon) {
    }

    public void r(String description) {
    }

    public void t(String title) {
    }
}
