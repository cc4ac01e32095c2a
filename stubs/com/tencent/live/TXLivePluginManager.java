// Stand-in for the live_flutter_plugin class com.tencent.live.TXLivePluginManager (Tencent LiteAV, closed, native).
package com.tencent.live;

/** Keeps the beauty processor factory the live players are to use. */
public class TXLivePluginManager {
    private static Object beautyProcesserFactory;

    public static void register(Object factory) {
        beautyProcesserFactory = factory;
    }
}
