// Stand-in for SVGAPlayer-Android's com.opensource.svgaplayer.utils.SVGARect (not served), under its callers'
// shortened names: b() is the width, a() the height.
package com.opensource.svgaplayer.utils;

public class SVGARect {
    private final double width;
    private final double height;

    public SVGARect(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double a() {
        return height;
    }

    public double b() {
        return width;
    }
}
