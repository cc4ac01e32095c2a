// Stand-in for the Meishe engine's com.meicam.sdk.NvsRational (closed native SDK, not served): a fraction num/den.
package com.meicam.sdk;

public class NvsRational {
    public int num, den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
