package com.ralratia.twitter_login.customtabsclient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the browser that Custom Tabs are opened in.
 */
public class CustomTabsHelper {
    /**
     * Returns the package of a browser that answers the Custom Tabs service intent, the default
     * browser first, or null when none does.
     */
    public static String getPackageNameToUse(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(activityIntent, 0)) {
            packages.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(activity, packages);
    }
}
