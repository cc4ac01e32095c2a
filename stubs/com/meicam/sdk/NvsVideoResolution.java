// Stand-in for the Meishe engine's com.meicam.sdk.NvsVideoResolution (closed native SDK, not served): a timeline's size in pixels.
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth, imageHeight;
}
