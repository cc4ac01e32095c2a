package com.veltatix.net.model;

/**
 * A download's progress: fraction is 0..1 of totalSize (which is -1 while unknown).
 */
public class Progress {
    public float fraction;
    public long currentSize;
    public long totalSize = -1;
}
