/*
 * Success callback for initialisation: it reports INIT_SUCCESS through the manager, then launches
 * detection for the returned detect type using the manager's context and private config. The
 * manager field must be set before the callback fires.
 */
package com.evvemex.liveness;

import com.evvemex.lv5.sdk.manager.bean.FaceLivenessInitResult;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitSuccessCallback;

public class InitSuccessAdapter implements FaceLivenessInitSuccessCallback {
    public ConfigHolder manager;

    public void onInitSuccess(String bizToken, FaceLivenessInitResult initResult) {
        this.manager.notifyResult(Constants.INIT_SUCCESS);
        LivenessManagerBase.launchLiveness(this.manager.context, initResult.getDetectType().getIndex(), null, this.manager.privateConfig);
    }
}
