// Stand-in for SVGAPlayer-Android's com.opensource.svgaplayer.utils.SVGARect (not served): the width and height of a
// movie's view box.
package com.opensource.svgaplayer.utils;

public class SVGARect {
    private final double width;
    private final double height;

    public SVGARect(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }
}
