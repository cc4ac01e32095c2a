/*
 * Builds an asset path by joining the timeline base directory and the given relative path with a
 * slash.
 */
package com.veltatix.utils.asset;

import com.veltatix.plugin.view.template_time_line.NsTimelineUtils;

public class AssetsUtils {
    public static String getAssetPath(String path) {
        return NsTimelineUtils.INSTANCE.getBaseDir() + "/" + path;
    }
}
