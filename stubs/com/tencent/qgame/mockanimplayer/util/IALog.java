// Stand-in for the VAP player fork's com.tencent.qgame.mockanimplayer.util.IALog (not served): where ALog writes.
package com.tencent.qgame.mockanimplayer.util;

public interface IALog {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
