package com.veltatix.utils.asset;

import android.annotation.SuppressLint;
import android.content.Context;

import com.veltatix.VeltaTixSdk;
import com.veltatix.utils.PackageManagerUtil;

import java.io.File;

/**
 * The editor's downloaded assets by type: 2 filters (video fx), 4 animated stickers.
 */
public class NvAssetManager {
    @SuppressLint("StaticFieldLeak") // the application context
    private static Context context;
    private static final NvAssetManager instance = new NvAssetManager();

    public static void init(Context context) {
        NvAssetManager.context = context.getApplicationContext();
    }

    /**
     * Before init, the SDK's application context is used.
     */
    public static NvAssetManager getInstance() {
        return instance;
    }

    String getDir(String kind, int type) {
        Context base = context != null ? context : VeltaTixSdk.getAppContext();
        File dir = new File(base.getFilesDir(), "veltatix/" + kind + "/" + type);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Where the zips of one asset type are put, each named <package id>.zip.
     */
    public String getDownloadPath(int type) {
        return getDir("download", type);
    }

    /**
     * Installs the package unpacked in dir (<id>.videofx or <id>.animatedsticker, beside its
     * <id>.lic). Null when there is none or it is refused.
     */
    public NvAsset loadAsset(String dir, int type, boolean isReserved) {
        String suffix = type == 2 ? ".videofx" : type == 4 ? ".animatedsticker" : null;
        File[] files = new File(dir).listFiles();
        if (suffix == null || files == null) {
            return null;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(suffix)) {
                continue;
            }
            String licence = new File(dir, name.substring(0, name.indexOf('.')) + ".lic").getAbsolutePath();
            String packageId = PackageManagerUtil.installAssetPackage(file.getAbsolutePath(), licence, type == 2 ? 0 : 3);
            if (packageId.isEmpty()) {
                return null;
            }
            NvAsset asset = new NvAsset();
            asset.name = packageId;
            asset.type = type;
            asset.localPath = file.getAbsolutePath();
            return asset;
        }
        return null;
    }
}
