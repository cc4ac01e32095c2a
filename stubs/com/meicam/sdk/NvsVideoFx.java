// Stand-in for the Meishe engine's com.meicam.sdk.NvsVideoFx (closed native SDK, not served): a packaged
// video fx (filter) and its intensity, as data.
package com.meicam.sdk;

public class NvsVideoFx extends NvsObject {
    private final String packageId;
    private float filterIntensity = 1f;

    NvsVideoFx(String packageId) {
        this.packageId = packageId;
    }

    public String getVideoFxPackageId() {
        return packageId;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }
}
