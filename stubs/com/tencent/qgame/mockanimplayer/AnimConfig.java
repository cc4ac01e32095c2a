// Stand-in for the VAP player fork's com.tencent.qgame.mockanimplayer.AnimConfig (not served): the animation's config
// from the file's vapc box ({"info": {"w", "h", "f" (frames), "fps", ...}}).
package com.tencent.qgame.mockanimplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimConfig {
    public int width;
    public int height;
    public int totalFrames;

    static AnimConfig parse(String json) throws JSONException {
        JSONObject info = new JSONObject(json).getJSONObject("info");
        AnimConfig config = new AnimConfig();
        config.width = info.getInt("w");
        config.height = info.getInt("h");
        config.totalFrames = info.getInt("f");
        return config;
    }
}
