// Stand-in for the LiteAV SDK view com.tencent.rtmp.ui.TXCloudVideoView (closed renderer).
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a remote stream is drawn into; it stays empty here. */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
