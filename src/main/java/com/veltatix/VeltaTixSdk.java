package com.veltatix;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoResolution;
import com.veltatix.datainfo.ClipInfo;
import com.veltatix.datainfo.TimelineData;
import com.veltatix.net.custom.SimpleDownListener;
import com.veltatix.net.model.Progress;
import com.veltatix.utils.TimelineUtil;
import com.veltatix.utils.Util;
import com.veltatix.utils.asset.NvAsset;
import com.veltatix.utils.asset.NvAssetManager;
import com.veltatix.utils.asset.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Static holder for the streaming SDK state. sdkInited guards one-time initialisation and is
 * cleared only by releaseSdk.
 */
public class VeltaTixSdk {
    public volatile static boolean sdkDownloaded;
    public static boolean sdkInited;
    public static boolean sdkAvailable;
    public static Context appContext;
    public static Map<String, NvAsset> assetCache = new ArrayMap<>();
    public static String sdkVersionName = "";

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean setSdkAvailable(boolean sdkAvailable) {
        return VeltaTixSdk.sdkAvailable = sdkAvailable;
    }

    /**
     * Builds a one-clip timeline for the video and initialises the SDK first. The resolution is
     * read from the video, with Util.getResolution(0) used when that returns null.
     */
    public static TimelineData createTimelineData(Context context, String video) {
        initMeicamSdk(context);
        ArrayList<ClipInfo> clipInfoList = new ArrayList<>();
        ClipInfo clipInfo = new ClipInfo();
        clipInfo.setPath(video);
        clipInfo.setType(2002);
        clipInfo.setHidden(false);
        clipInfoList.add(clipInfo);
        NvsVideoResolution nvsVideoResolution;
        nvsVideoResolution = TimelineUtil.createNvsVideoResolutionCommon(video);
        if (nvsVideoResolution == null) {
            nvsVideoResolution = Util.getResolution(0);
        }
        TimelineData timelineData = new TimelineData();
        timelineData.setVideoResolution(nvsVideoResolution);
        timelineData.setClipInfoList(clipInfoList);
        timelineData.setMode(0);
        return timelineData;
    }

    public static Context getSdkContext() {
        return appContext;
    }

    public static void initMeicamSdk(Context context) {
        new StringBuilder().append("initMeicamSdk sInited:").append(sdkInited);
        // Runs once until releaseSdk clears sdkInited. The application context is used so the SDK
        // does not hold on to an Activity.
        if (!sdkInited) {
            context = context.getApplicationContext();
            NvsStreamingContext.setIconSize(1);
            NvsStreamingContext.setMaxReaderCount(10);
            // pick the license file by the app's package name
            String path = context.getPackageName();
            String licensePath;
            if (TextUtils.equals(path, "com.hotya.live")) {
                licensePath = "assets:/meishesdk_hotya.lic";
            } else if (TextUtils.equals(path, "com.live.vizz")) {
                licensePath = "assets:/meishesdk_vizz.lic";
            } else {
                licensePath = "";
            }
            new StringBuilder().append("licensePath: ").append(licensePath);
            VeltaTixSdk.initStreamingContext(context, licensePath);
            boolean authorised = NvsStreamingContext.getInstance() != null && NvsStreamingContext.getInstance().isSdkAuthorised();
            new StringBuilder().append("isSdkAuthorised: ").append(authorised);
            NvsStreamingContext instance = NvsStreamingContext.getInstance();
            if (instance != null) {
                NvsStreamingContext.SdkVersion sdkVersion = instance.getSdkVersion();
                if (sdkVersion != null) {
                    // Formatted as "major.minor.revision", e.g. 3, 1, 0 gives "3.1.0". The value
                    // stays "" when the instance or its version is null.
                    sdkVersionName = sdkVersion.majorVersion + "." + sdkVersion.minorVersion + "." + sdkVersion.revisionNumber;
                }
                instance.setColorGainForSDRToHDR(2f);

            }
            // Set even when authorisation fails or the instance is null, so initialisation is not
            // retried until releaseSdk.
            sdkInited = true;
        }
    }

    public static NvsStreamingContext initStreamingContext(Context context, String licensePath) {
        int flag = 0x00050001;
        return NvsStreamingContext.init(context, licensePath, flag);
    }


    /**
     * Returns the cached asset when the key is present. Otherwise it uses the unpacked directory
     * <assetDir(type)>/<key>, or unzips <zipDir(type)>/<key>.zip into that directory. Returns null
     * when neither exists or the unzip fails.
     */
    public static NvAsset getAsset(int type, String key) {
        if (!assetCache.containsKey(key)) {
            boolean prepared;
            String path = PathUtils.getAssetDir(type) + File.separator + key;
            File file = new File(path);
            if (file.exists()) {
                prepared = true;
            } else {
                String zipAssetPath = NvAssetManager.getInstance().getDownloadPath(type);
                File zipFile = new File(zipAssetPath, key + ".zip");
                if (zipFile.exists()) {
                    // The target directory is created before unpacking into it.
                    file.mkdirs();
                    prepared = PathUtils.unzipFile(zipFile.getAbsolutePath(), path);
                } else {
                    prepared = false;
                }
            }
            if (prepared) {
                return NvAssetManager.getInstance().loadAsset(path, type, false);
            }
        } else {
            return assetCache.get(key);
        }
        return null;
    }

    /**
     * The application context is stored first because onFinish initialises the SDK through
     * getAppContext(). When the SDK is already initialised, onFinish(null, null) is reported at
     * once without a download. downListener may be null.
     */
    public static void prepareSdk(Context context, SimpleDownListener downListener) {
        appContext = context.getApplicationContext();
        if (sdkInited) {
            if (downListener != null) {
                downListener.onFinish(null, null);
            }
        } else {
            SdkSoDownloader.prepareSdk(context, new SimpleDownListener("prepareSdk") {
                @Override
                public void onProgress(Progress progress) {
                    if (downListener != null) {
                        downListener.onProgress(progress);
                    }
                }

                @Override
                public void onStart(Progress progress) {
                    new StringBuilder().append("prepareSdk download onStart: ").append(progress.fraction);
                    if (downListener != null) {
                        downListener.onStart(progress);
                    }
                }

                @Override
                public void onError(Progress progress) {
                    new StringBuilder().append("prepareSdk download onError: ").append(progress.fraction);
                    if (downListener != null) {
                        downListener.onError(progress);
                    }
                }

                @Override
                public void onRemove(Progress progress) {
                    // A removed download marks the SDK as unavailable.
                    setSdkAvailable(false);
                    if (downListener != null) {
                        downListener.onRemove(progress);
                    }
                }

                @Override
                public void onFinish(File file, Progress progress) {
                    new StringBuilder().append("prepareSdk download onFinish: ").append(file);
                    sdkDownloaded = true;
                    // Initialisation runs before the caller's onFinish, so the listener already
                    // sees sdkInited as true.
                    initMeicamSdk(VeltaTixSdk.getAppContext());
                    if (downListener != null) {
                        downListener.onFinish(file, progress);
                    }
                }
            });
        }
    }

    /**
     * Stops and closes the streaming context only if it was initialised. Clearing sdkInited lets a
     * later initMeicamSdk run the full initialisation again.
     */
    public static void releaseSdk() {
        new StringBuilder().append("release sInited:").append(sdkInited);
        if (sdkInited) {
            NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
            if (nvsStreamingContext != null) {
                nvsStreamingContext.stop();
            }
            NvsStreamingContext.close();
            VeltaTixSdk.sdkInited = false;
        }
    }
}
