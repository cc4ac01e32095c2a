// Stand-in for the VAP player fork's com.tencent.qgame.mockanimplayer.util.ALog (not served): the player's log, written
// to the IALog set by the app.
package com.tencent.qgame.mockanimplayer.util;

public class ALog {
    private static IALog log;
    private static boolean debug;

    public static void setLog(IALog log) {
        ALog.log = log;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void e(String tag, String msg) {
        if (log != null) log.e(tag, msg);
    }
}
