// Stand-in for the Meishe engine's com.meicam.sdk.NvsSize (closed native SDK, not served): a width and a height.
package com.meicam.sdk;

public class NvsSize {
    public int width, height;

    public NvsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
