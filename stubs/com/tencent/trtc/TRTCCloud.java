// Stand-in for the TRTC SDK class com.tencent.trtc.TRTCCloud (Tencent LiteAV, closed, native renderer).
package com.tencent.trtc;

import android.content.Context;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.HashMap;
import java.util.Map;

/** One shared instance; remote views are only remembered: no stream is pulled or drawn. */
public class TRTCCloud {
    private static TRTCCloud instance;
    private static int logLevel;

    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId + "/" + streamType, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId + "/" + streamType);
    }
}
