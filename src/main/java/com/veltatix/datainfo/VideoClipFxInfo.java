package com.veltatix.datainfo;

/**
 * A packaged video fx over inPoint..outPoint of its clip (µs from the clip's start).
 */
public class VideoClipFxInfo {
    public String fxId;
    public float intensity = 1.0f;
    public long inPoint;
    public long outPoint;
}
