// Stand-in for the Meishe engine's com.meicam.sdk.NvsVideoTransition (closed native SDK, not served): a
// built-in (by name) or packaged (by package id) transition after a clip, with its duration.
package com.meicam.sdk;

public class NvsVideoTransition extends NvsObject {
    private final String builtinName, packageId;
    private long duration = 1_000_000L;

    NvsVideoTransition(String builtinName, String packageId) {
        this.builtinName = builtinName;
        this.packageId = packageId;
    }

    public String getBuiltinVideoTransitionName() {
        return builtinName;
    }

    public String getVideoTransitionPackageId() {
        return packageId;
    }

    public void setVideoTransitionDuration(long duration, int durationMatchMode) {
        this.duration = duration;
    }

    public long getVideoTransitionDuration() {
        return duration;
    }
}
