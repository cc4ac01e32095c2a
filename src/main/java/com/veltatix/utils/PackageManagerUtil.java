package com.veltatix.utils;

import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsStreamingContext;

public class PackageManagerUtil {
    /**
     * Installs a package (a path, or "assets:/…") with its licence, synchronously. Returns the
     * package id, also when it was installed before; "" when it is refused.
     */
    public static String installAssetPackage(String packagePath, String licensePath, int type) {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            return "";
        }
        StringBuilder packageId = new StringBuilder();
        int error = streamingContext.getAssetPackageManager()
                .installAssetPackage(packagePath, licensePath, type, true, packageId);
        if (error == NvsAssetPackageManager.ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR
                || error == NvsAssetPackageManager.ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED) {
            return packageId.toString();
        }
        return "";
    }
}
