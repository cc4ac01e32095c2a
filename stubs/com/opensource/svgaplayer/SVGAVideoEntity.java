// Stand-in for SVGAPlayer-Android's com.opensource.svgaplayer.SVGAVideoEntity (not served): the movie's header facts
// as SVGAParser read them, under its callers' shortened names: s() the view box, m() fps, n() frames, p() the
// format version, b() clear.
package com.opensource.svgaplayer;

import com.opensource.svgaplayer.utils.SVGARect;

public class SVGAVideoEntity {
    private final String version;
    private final SVGARect videoSize;
    private final int fps;
    private final int frames;

    SVGAVideoEntity(String version, double width, double height, int fps, int frames) {
        this.version = version;
        this.videoSize = new SVGARect(width, height);
        this.fps = fps;
        this.frames = frames;
    }

    public SVGARect s() {
        return videoSize;
    }

    public int m() {
        return fps;
    }

    public int n() {
        return frames;
    }

    public String p() {
        return version;
    }

    /** Frees the movie's images and sounds; this stand-in loads none. */
    public void b() {
    }
}
