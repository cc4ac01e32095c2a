/*
 * Appends raw frames to one output file: prepare opens the stream, start enables writing, write
 * appends each frame and passes it to the attached processor, and stop ends writing and closes the
 * file.
 */
package com.evvemex.liveness;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the session's NV21 frames, one after another, into a file under the files dir.
 */
public class VideoRecorder {
    public final File file;
    /**
     * FirstFrame is the default, so everything after the first written frame is dropped: three
     * writes leave frameCount at 1.
     */
    public FrameMode frameMode = FrameMode.FirstFrame;
    public FrameProcessor processor;
    public int frameCount;
    private OutputStream out;
    private boolean recording;

    public VideoRecorder(Context context, String fileName) {
        this.file = new File(context.getFilesDir(), fileName);
    }

    public void prepare() throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(file));
    }

    public void start() {
        recording = true;
    }

    public synchronized void write(byte[] frame) throws IOException {
        if (!recording || (frameMode == FrameMode.FirstFrame && frameCount > 0)) {
            return;
        }
        out.write(frame);
        frameCount++;
        if (processor != null) {
            processor.onFrameWritten(frame);
        }
    }

    public synchronized void stop() {
        recording = false;
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
