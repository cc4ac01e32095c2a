// Stand-in for the VAP player fork's com.tencent.qgame.mockanimplayer.AnimPlayer (not served). startPlay reads the
// config from the file's vapc box; each decodeOnce steps one frame (drawn by the Render) and tells the listener, until
// the config's frame count is reached. Decoding the video is the host's part.
package com.tencent.qgame.mockanimplayer;

import com.tencent.qgame.mockanimplayer.file.FileContainer;
import com.tencent.qgame.mockanimplayer.inter.IAnimListener;
import com.tencent.qgame.mockanimplayer.util.ALog;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AnimPlayer {
    private static final String TAG = "AnimPlayer";
    private static final int ERROR_PARSE_CONFIG = 10005;

    private final Decoder decoder = new Decoder();
    private IAnimListener animListener;
    private boolean mute;
    private int surfaceWidth;
    private int surfaceHeight;
    private AnimConfig config;
    private boolean playing;
    private int frameIndex;

    /** animView is the view it would show on; offscreen use passes null. */
    public AnimPlayer(Object animView) {
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setAnimListener(IAnimListener animListener) {
        this.animListener = animListener;
    }

    public void onSurfaceTextureAvailable(int width, int height) {
        onSurfaceTextureSizeChanged(width, height);
    }

    public void onSurfaceTextureSizeChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void startPlay(FileContainer fileContainer) {
        try {
            byte[] vapc = fileContainer.readBox("vapc");
            if (vapc == null) {
                throw new IllegalArgumentException("no vapc box");
            }
            config = AnimConfig.parse(new String(vapc, StandardCharsets.UTF_8));
        } catch (Exception e) {
            ALog.e(TAG, "config parse fail: " + e);
            if (animListener != null) animListener.onFailed(ERROR_PARSE_CONFIG, e.toString());
            return;
        } finally {
            try {
                fileContainer.close();
            } catch (IOException ignored) {
            }
        }
        if (animListener == null || animListener.onVideoConfigReady(config)) {
            playing = true;
            frameIndex = 0;
            if (animListener != null) animListener.onVideoStart();
        }
    }

    /** Decodes and draws the next frame; frame is the caller's position hint, which stepping in order needs not. */
    public void decodeOnce(Long frame) {
        if (!playing) {
            return;
        }
        decoder.getRender().renderFrame();
        if (animListener != null) animListener.onVideoRender(frameIndex, config);
        if (++frameIndex >= config.totalFrames) {
            playing = false;
            if (animListener != null) animListener.onVideoComplete();
        }
    }

    public void onSurfaceTextureDestroyed() {
        playing = false;
        if (animListener != null) animListener.onVideoDestroy();
    }

    public Decoder getDecoder() {
        return decoder;
    }
}
