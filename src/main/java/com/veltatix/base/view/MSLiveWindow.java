/*
 * A live preview view built on NvsLiveWindow that applies a process-wide HDR display mode when
 * each window is constructed. The one- and two-argument constructors chain into the three-argument
 * one. That constructor reads the mode from the LiveParameter singleton and hands it to
 * setHDRDisplayMode. setLiveModel writes the same singleton, so it has to run before a window is
 * built for that window to use the new mode.
 */
package com.veltatix.base.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meicam.sdk.NvsLiveWindow;

/**
 * Title: MSLiveWindow
 * <p>
 * Description: 视频显示窗口
 * </p>
 */
public class MSLiveWindow extends NvsLiveWindow {

    public MSLiveWindow(Context context) {
        this(context, null);
    }

    /**
     * Windows that already exist keep their mode, because the value is read only in the
     * constructor.
     */
    public static void setLiveModel(int model) {
        LiveParameter liveParameter = LiveParameter.getInstance();
        if (liveParameter != null) {
            liveParameter.setLiveModel(model);
        }
    }

    public MSLiveWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LiveParameter liveParameter = LiveParameter.getInstance();
        if (liveParameter != null) {
            setHDRDisplayMode(liveParameter.getLiveModel());
        }
    }

    /**
     * 显示窗口的HDR显示模式参数，新建窗口时使用
     */
    public static class LiveParameter {
        public int liveModel = 0;

        private LiveParameter() {
        }

        // 获取直播模式
        public int getLiveModel() {
            return liveModel;
        }

        //设置直播模式
        public void setLiveModel(int model) {
            liveModel = model;
        }

        public static LiveParameter getInstance() {
            return LiveParameter.ParameterHolder.instance;
        }

        /**
         * 请注意这个类中的代码结构，这是一种线程安全的单例的实现方式
         */
        public static class ParameterHolder {
            /**
             * The instance is created when ParameterHolder is first initialized, and JVM class
             * initialization runs once even under concurrent first access.
             */
            public static LiveParameter instance = new LiveParameter();
        }
    }
}
