package com.veltatix.net.custom;

import com.veltatix.net.model.Progress;

import java.io.File;

/**
 * A download's listener: every step does nothing unless overridden. Called on the main thread.
 */
public class SimpleDownListener {
    public final String tag;

    public SimpleDownListener(String tag) {
        this.tag = tag;
    }

    public void onStart(Progress progress) {
    }

    public void onProgress(Progress progress) {
    }

    public void onError(Progress progress) {
    }

    public void onRemove(Progress progress) {
    }

    public void onFinish(File file, Progress progress) {
    }
}
