// Stand-in for the Meishe engine's com.meicam.sdk.NvsAssetPackageManager (closed native SDK, not served):
// installs a package (a file, or "assets:/name") under its id, the file name up to the first dot. A
// package whose licence file is missing is refused; nothing here reads or checks the package's content.
package com.meicam.sdk;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_TYPE_VIDEOFX = 0;
    public static final int ASSET_PACKAGE_TYPE_VIDEOTRANSITION = 1;
    public static final int ASSET_PACKAGE_TYPE_ANIMATEDSTICKER = 3;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_LICENSE = 3;

    private final NvsStreamingContext context;
    private final Map<String, Integer> installed = new HashMap<>();

    NvsAssetPackageManager(NvsStreamingContext context) {
        this.context = context;
    }

    /** Puts the package's id in packageId and returns one of the ASSET_PACKAGE_MANAGER_ERROR_ codes. */
    public int installAssetPackage(String packagePath, String licensePath, int type, boolean synchronous,
                                   StringBuilder packageId) {
        try (InputStream in = context.open(packagePath)) {
            in.read();
        } catch (Exception e) {
            return ASSET_PACKAGE_MANAGER_ERROR_NAME;
        }
        String name = new File(packagePath).getName();
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        packageId.setLength(0);
        packageId.append(id);
        if (installed.containsKey(id)) return ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
        if (!context.licenceExists(licensePath)) return ASSET_PACKAGE_MANAGER_ERROR_NO_LICENSE;
        installed.put(id, type);
        return ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
    }

    boolean isInstalled(String packageId, int type) {
        Integer installedType = installed.get(packageId);
        return installedType != null && installedType == type;
    }
}
