// Stand-in for the VAP player fork's com.tencent.qgame.mockanimplayer.inter.IAnimListener (not served).
package com.tencent.qgame.mockanimplayer.inter;

import com.tencent.qgame.mockanimplayer.AnimConfig;

public interface IAnimListener {
    /** Called once the file's config is read; false stops the play. */
    default boolean onVideoConfigReady(AnimConfig config) {
        return true;
    }

    void onVideoStart();

    void onVideoRender(int frameIndex, AnimConfig config);

    void onVideoComplete();

    void onVideoDestroy();

    void onFailed(int errorType, String errorMsg);
}
