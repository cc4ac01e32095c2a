// Stand-in for the Meishe engine's com.meicam.sdk.NvsColor (closed native SDK, not served): an RGBA colour, 0..1 each.
package com.meicam.sdk;

public class NvsColor {
    public float r, g, b, a;

    public NvsColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
