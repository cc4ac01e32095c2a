/*
 * Base for liveness managers: it holds the shared running flag and a data manager, declares the
 * result and data-sync handlers that subclasses implement, and starts the detection screens.
 * launchLiveness resets a stored check flag and reads the grant settings. It records the media
 * projection and tips mode in shared state, then opens either the grant page or the activity that
 * matches the detect type index.
 */
package com.evvemex.liveness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvemex.lv5.sdk.bean.SyberoLocalFileInfo;
import com.evvemex.lv5.sdk.detect.action.ActionLivenessActivity;
import com.evvemex.lv5.sdk.detect.actionflash.ActionFlashLivenessActivity;
import com.evvemex.lv5.sdk.detect.color.FlashLivenessActivity;
import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity;
import com.evvemex.lv5.sdk.detect.guide.GrantActivity;
import com.evvemex.lv5.sdk.manager.SybeRoDetectConfig;
import com.evvemex.lv5.sdk.manager.SybeRoDetectPrivateConfig;
import com.evvemex.lv5.sdk.manager.SybeRoTipsShowMode;
import com.evvemex.lv5.sdk.manager.FreeDataManger;

import java.util.HashMap;

public abstract class LivenessManagerBase {

    /**
     * Static and volatile, so a single session flag is shared across instances and threads; the
     * detect manager sets it on start and clears it when a session ends.
     */
    public static volatile boolean running;

    public FreeDataManger dataManager = new FreeDataManger();

    public abstract void handleLivenessOnResult(
            int code,
            String msg,
            String bizToken,
            SyberoLocalFileInfo fileInfo,
            byte[] bytes,
            HashMap extraData);

    public abstract void handleLivenessOnDataSync(
            Constants constants,
            String bizToken,
            SyberoLocalFileInfo localFileInfo,
            byte[] bytes,
            HashMap extraData);

    // Opens the grant page when required, otherwise the detection activity for the given type.
    public static void launchLiveness(Context context, int index, SybeRoDetectConfig detectConfig, SybeRoDetectPrivateConfig privateDetectConfig) {
        Preconditions.putSetting(context, "credit_is_check", Boolean.FALSE);
        boolean grantFlag = ConfigFactory.getInstance(context).grantFlag;
        String grantData = ConfigFactory.getInstance(context).grantData;
        SessionState session = SessionState.Holder.instance;
        // One config must be non-null: when detectConfig is null, privateDetectConfig is
        // dereferenced and must not be null.
        session.mediaProjection = detectConfig == null? privateDetectConfig.getMediaProjection(): detectConfig.getMediaProjection();
        // The source of the tips mode follows the global usePrivateConfig flag, not which config
        // is null, so that flag must match the config passed in. A null mode counts as long tips.
        if (AppFlags.usePrivateConfig) {
            AppFlags.longTipsMode = privateDetectConfig.getTipsMode() == null || privateDetectConfig.getTipsMode() == SybeRoTipsShowMode.MODE_LONG;
        } else {
            AppFlags.longTipsMode = detectConfig.getTipsMode() == null || detectConfig.getTipsMode() == SybeRoTipsShowMode.MODE_LONG;
        }

        // The detection screen opens only when grantFlag is false and grantData is empty; if
        // either is set, GrantActivity opens instead.
        if (!grantFlag && TextUtils.isEmpty(grantData)) {
            Intent intent;
            // Index mapping: 1 or 3 opens FlashLivenessActivity, 2 opens ActionLivenessActivity, 5
            // opens ActionFlashLivenessActivity and 7 opens
            // DistanceFlashFaceLivenessDetectActivity. Any other index returns without starting
            // anything.
            if (index != 1 && index != 3) {
                if (index == 2) {
                    intent = new Intent(context, ActionLivenessActivity.class);
                    if (!(context instanceof Activity)) {
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started
                        // from a non-Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else if (index == 5) {
                    intent = new Intent(context, ActionFlashLivenessActivity.class);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else {
                    if (index != 7) {
                        return;
                    }

                    intent = new Intent(context, DistanceFlashFaceLivenessDetectActivity.class);
                    // Index 7 always starts in a new task, whatever the context type.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }

                context.startActivity(intent);
            } else {
                // Only this branch catches start failures; in the other branches an exception from
                // startActivity reaches the caller.
                try {
                    intent = new Intent(context, FlashLivenessActivity.class);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            Intent grantIntent = new Intent(context, GrantActivity.class);
            grantIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(grantIntent);
        }
    }
}
