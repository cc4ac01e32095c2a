// Stand-in for the VAP player fork's com.tencent.qgame.mockanimplayer.Decoder (not served): holds the player's Render.
package com.tencent.qgame.mockanimplayer;

public class Decoder {
    private final Render render = new Render();

    public Render getRender() {
        return render;
    }
}
