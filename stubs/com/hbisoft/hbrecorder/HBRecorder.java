// Stand-in for HBRecorder's com.hbisoft.hbrecorder.HBRecorder (a device screen recorder, not
// served), with the members its callers use. No screen is captured here: a recording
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
    public String getFilePath() {
        return filePath;
    }

    /** Starts recording with the screen-capture consent's result. */
    public void startScreenRecording(Intent data, int resultCode) {
        File file = outputUri != null ? new File(outputUri.getPath()) : new File(outputPath, fileName);
        try {
            file.getParentFile().mkdirs();
            output = new FileOutputStream(file);
        } catch (IOException e) {
            listener.HBRecorderOnError(100, e.getMessage());
            return;
        }
        filePath = file.getPath();
        listener.HBRecorderOnStart();
    }

    /** Whether a recording is running. */
    public boolean isBusyRecording() {
        return output != null;
    }

    /** Stops the recording and completes its file. */
    public void stopScreenRecording() {
        try {
            output.close();
        } catch (IOException e) {
            listener.HBRecorderOnError(100, e.getMessage());
            return;
        } finally {
            output = null;
        }
        listener.HBRecorderOnComplete();
    }

    public void setOutputUri(Uri uri) {
        outputUri = uri;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    // Encoder, audio and notification settings: nothing is encoded here.
    public void setAudioBitrate(int audioBitrate) {
    }

    public void setAudioSamplingRate(int audioSamplingRate) {
    }

    public void recordHDVideo(boolean hdVideo) {
    }

    public void isAudioEnabled(boolean audioEnabled) {
    }

    public void setAudioSource(String audioSource) {
    }

    public void setVideoEncoder(String videoEncoder) {
    }

    public void setVideoBitrate(int videoBitrate) {
    }

    public void setVideoFrameRate(int videoFrameRate) {
    }

    public void setScreenDimensions(int height, int width) {
    }

    public void setScreenDensity(int density) {
    }

    public void setOutputFormat(String outputFormat) {
    }

    public void setNotificationSmallIcon(int smallIcon) {
    }

    public void setNotificationDescription(String description) {
    }

    public void setNotificationTitle(String title) {
    }
}
