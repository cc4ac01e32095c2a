// Stand-in for the Meishe engine's com.meicam.sdk.NvsVideoFrameRetriever (closed native SDK, not served).
// There is no video decoder here: a frame is a Bitmap of the asked size, holding the picture when the
// source is an image and black for a video.
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

public class NvsVideoFrameRetriever {
    private final String path;

    NvsVideoFrameRetriever(String path) {
        this.path = path;
    }

    /** A frame videoFrameHeight high, as wide as the source's aspect gives; null for an unreadable file. */
    public Bitmap getFrameAtTimeWithCustomVideoFrameHeight(long timestamp, int videoFrameHeight) {
        NvsAVFileInfo info = NvsAVFileInfo.read(path);
        if (info == null || !info.hasVideo() || videoFrameHeight <= 0) return null;
        NvsSize size = info.getVideoStreamDimension(0);
        boolean turned = info.getVideoStreamRotation(0) % 180 != 0;
        int width = videoFrameHeight * (turned ? size.height : size.width) / (turned ? size.width : size.height);
        return frame(path, Math.max(1, width), videoFrameHeight);
    }

    public void release() {
    }

    /** A width x height frame: black, with the image at path (if it is one) drawn to fit. */
    static Bitmap frame(String path, int width, int height) {
        if (width <= 0 || height <= 0) return null;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture != null) {
            float scale = Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight());
            float w = picture.getWidth() * scale, h = picture.getHeight() * scale;
            canvas.drawBitmap(picture, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null);
            picture.recycle();
        }
        return frame;
    }
}
