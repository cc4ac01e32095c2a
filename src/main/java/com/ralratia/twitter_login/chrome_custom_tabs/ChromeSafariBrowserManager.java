/*
 * Bridges a Flutter method channel to Custom Tabs. "open" launches ChromeCustomTabsActivity for a
 * URL when the device has a Custom Tabs provider, and "isAvailable" reports whether such a
 * provider exists. Each instance registers itself in the static managers map under a random UUID
 * and passes that id to the activity as an extra, so the activity can find the manager that opened
 * it. dispose removes the channel handler and the map entry.
 */
package com.ralratia.twitter_login.chrome_custom_tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralratia.twitter_login.TwitterLoginPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ChromeSafariBrowserManager implements MethodChannel.MethodCallHandler {
    /**
     * Keyed by managerId. Entries stay here from construction until dispose, so a manager that is
     * never disposed stays reachable through this map.
     */
    public static final Map managers = new HashMap();
    public MethodChannel channel;
    public TwitterLoginPlugin plugin;
    public String managerId;

    public ChromeSafariBrowserManager(TwitterLoginPlugin plugin) {
        managerId = UUID.randomUUID().toString();
        this.plugin = plugin;
        channel = new MethodChannel(plugin.getMessenger(), "twitter_login/auth_browser");
        channel.setMethodCallHandler(this);
        managers.put(managerId, this);
    }

    public void dispose() {
        channel.setMethodCallHandler(null);
        managers.remove(managerId);
        plugin = null;
    }

    /**
     * Replies false without launching anything when no Custom Tabs provider is found. A reply of
     * true only means the activity was started, not that the page loaded.
     */
    public void openBrowser(Activity activity, String id, String url, MethodChannel.Result result) {
        if (!CustomTabActivityHelper.supportsCustomTabs(activity)) {
            result.success(false);
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("url", url);
        parameters.putString("id", id);
        parameters.putString("managerId", managerId);
        Intent chromeCustomTabs = new Intent(activity, ChromeCustomTabsActivity.class);
        chromeCustomTabs.putExtras(parameters);
        activity.startActivity(chromeCustomTabs);
        result.success(true);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("open".equals(call.method)) {
            String id = call.argument("id");
            String url = call.argument("url");
            // Requires plugin to still be set, which holds only until dispose clears it.
            openBrowser(plugin.getPluginActivity(), id, url, result);
        } else if ("isAvailable".equals(call.method)) {
            result.success(CustomTabActivityHelper.supportsCustomTabs(this.plugin.getPluginActivity()));
        } else {
            result.notImplemented();
        }
    }
}
