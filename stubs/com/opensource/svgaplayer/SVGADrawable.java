// Stand-in for SVGAPlayer-Android's com.opensource.svgaplayer.SVGADrawable (not served). It keeps the state the
// library's drawable has (cleared, currentFrame; their setters are internal there, so callers set them by
// reflection); drawing the movie's sprites is the renderer's part and this stand-in paints nothing.
package com.opensource.svgaplayer;

import android.graphics.Canvas;

public class SVGADrawable {
    private final SVGAVideoEntity videoItem;
    private boolean cleared = true;
    private int currentFrame;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void draw(Canvas canvas) {
    }

    public void clear() {
        cleared = true;
    }
}
