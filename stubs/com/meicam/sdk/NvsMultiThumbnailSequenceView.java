// Stand-in for the Meishe engine's com.meicam.sdk.NvsMultiThumbnailSequenceView (closed native SDK, not
// served): a horizontal strip as long as its sequences at the given pixels per microsecond, plus its
// paddings, that scrolls and reports the scroll. No thumbnails are drawn.
package com.meicam.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {
    private final View strip;
    private double pixelPerMicrosecond = 720.0 / 15_000_000;
    private float thumbnailAspectRatio = 9f / 16;
    private int startPadding, endPadding;
    private ArrayList<ThumbnailSequenceDesc> descArray = new ArrayList<>();
    private OnScrollChangeListener scrollChangeListener;

    public NvsMultiThumbnailSequenceView(Context context) {
        super(context);
        strip = new View(context);
        addView(strip, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        relayoutStrip();
    }

    public void setThumbnailAspectRatio(float ratio) {
        thumbnailAspectRatio = ratio;
    }

    public void setStartPadding(int padding) {
        startPadding = padding;
        relayoutStrip();
    }

    public void setEndPadding(int padding) {
        endPadding = padding;
        relayoutStrip();
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> array) {
        descArray = array == null ? new ArrayList<>() : array;
        relayoutStrip();
    }

    public void setOnScrollChangeListenser(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    private void relayoutStrip() {
        long duration = 0;
        for (ThumbnailSequenceDesc desc : descArray) duration = Math.max(duration, desc.outPoint);
        ViewGroup.LayoutParams params = strip.getLayoutParams();
        params.width = startPadding + (int) Math.round(duration * pixelPerMicrosecond) + endPadding;
        strip.setLayoutParams(params);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) scrollChangeListener.onScrollChanged(this, l, oldl);
    }

    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long inPoint, outPoint, trimIn, trimOut;
        public boolean stillImageHint;
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(NvsMultiThumbnailSequenceView view, int x, int oldX);
    }
}
