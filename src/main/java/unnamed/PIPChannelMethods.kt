package unnamed

/**
 * 定義跟 flutter 溝通的 channel methods
 */
enum class PIPChannelMethods(val value: String) {

    // 啟用 PIP
    START_PIP("com.ralderex_live.live.enablePIP"),

    // 結束 PIP
    STOP_PIP("com.ralderex_live.live.stopPIP"),

    // 是否支援 PIP 顯示
    IS_PIP_SUPPORTED("com.ralderex_live.live.isPIPSupported"),

    // 更新 PIP frame
    UPDAT_PIP_FRAME("com.ralderex_live.live.iOS.updatePIPFrame"),

    // 預加載 PIP
    PREHEAT_IOS_PIP("com.ralderex_live.live.iOS.preheatPIP"),

    // 直接釋放 PIP 資源
    TERMINATE_PIP("com.ralderex_live.live.iOS.terminatePIP"),

    // PIP 界面被點擊
    TAP_PIP_BUTTON("com.ralderex_live.live.pipButtonClick"),

    /**
     * Dart matches each value string exactly. Renaming an entry leaves its channel unchanged;
     * editing the string breaks the match.
     */
    ON_PIP_POSITION_CHANGE("com.ralderex_live.live.onPipPositionChange"),

    // 點擊回到直播間按鈕
    GOTO_LIVE("com.ralderex_live.live.gotoLive"),

    // 結束直播按鈕
    CLOSE_LIVE("com.ralderex_live.live.closeLive"),

    // 更新 PIP
    UPDATE_PIP("com.ralderex_live.live.android.updatePIP"),

    // PIP 提醒
    PIP_REMIND("com.ralderex_live.live.android.pipRemind"),

    // 隱藏 PIP
    HIDE_PIP("com.ralderex_live.live.hidePIP"),

    // PIP 尺寸設定
    UPDATE_PIP_TARGET_SIZE("com.ralderex_live.live.android.pipSize"),

    // 避免 PIP 位置衝突
    AVOID_PIP_POSITION_CONFLICT("com.ralderex_live.live.avoidPipPositionConflict"),

    // 重置 TRTC 拉流標記
    RESET_TRTC_PULL_STREAMS_FLAG("com.ralderex_live.live.android.resetTRTCPullStreamsFlag");
}
