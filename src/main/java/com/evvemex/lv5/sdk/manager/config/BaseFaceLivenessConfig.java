package com.evvemex.lv5.sdk.manager.config;

import java.util.HashMap;

/**
 * What init needs: the liveness server host, the token, language, region, mode, the model and the
 * extra info sent with the config request.
 */
public class BaseFaceLivenessConfig {
    public String host;
    public String bizToken;
    public String language;
    public String region;
    public String modelPath;
    public int mode;
    public HashMap<String, Object> extraInfo;

    public void setExtraInfo(HashMap<String, Object> extraInfo) {
        this.extraInfo = extraInfo;
    }
}
