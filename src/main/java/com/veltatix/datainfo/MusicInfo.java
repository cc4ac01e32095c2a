package com.veltatix.datainfo;

/**
 * A music clip: trimIn..trimOut of the file (µs), placed at inPoint on the timeline.
 */
public class MusicInfo {
    public String filePath;
    public long inPoint;
    public long trimIn;
    public long trimOut;
    /**
     * The file's whole length.
     */
    public long duration;
}
