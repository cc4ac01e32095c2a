// Stand-in for the tencent_trtc_cloud plug-in class com.tencent.trtcplugin.TRTCCloudPlugin (Tencent TRTC, closed, native).
package com.tencent.trtcplugin;

/** Keeps the beauty processor factory TRTC is to use. */
public class TRTCCloudPlugin {
    private static Object beautyProcesserFactory;

    public static void register(Object factory) {
        beautyProcesserFactory = factory;
    }
}
