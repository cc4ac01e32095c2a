/*
 * Manages one connection to a Custom Tabs service. bindCustomTabService binds to the provider
 * package chosen by CustomTabsHelper, and the asynchronous onServiceConnected stores the client
 * and warms it up. getSession then lazily opens a session, which mayLaunchUrl uses to hint at a
 * URL. A disconnect or an unbind clears client and session together. Set the ConnectionCallback
 * before binding to be told when the connection arrives.
 */
package com.ralratia.twitter_login.chrome_custom_tabs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.ralratia.twitter_login.customtabsclient.CustomTabsHelper;
import com.ralratia.twitter_login.customtabsclient.ServiceConnection;
import com.ralratia.twitter_login.customtabsclient.ServiceConnectionCallback;

import java.util.List;

public class CustomTabActivityHelper implements ServiceConnectionCallback {
    public CustomTabsSession session;
    public CustomTabsClient client;
    public CustomTabsServiceConnection serviceConnection;
    public ConnectionCallback connectionCallback;
    /**
     * Passed to client.newSession only when a session is first created, so changing it later does
     * not affect a session that already exists.
     */
    public CustomTabsCallback callback;

    public interface ConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    public static boolean supportsCustomTabs(Activity activity) {
        return CustomTabsHelper.getPackageNameToUse(activity) != null;
    }

    /**
     * The URI is written into the intent held by customTabsIntent, so reusing that intent
     * afterwards still carries this URI.
     */
    public static void launchUrlForResult(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, int requestCode) {
        customTabsIntent.intent.setData(uri);
        activity.startActivityForResult(customTabsIntent.intent, requestCode);
    }

    /**
     * Does nothing when a client is already connected or when no provider package exists.
     * Otherwise the client arrives later through onServiceConnected, not by the time this method
     * returns.
     */
    public void bindCustomTabService(Activity activity) {
        if (client != null)
            return;

        String packageNameToBind = CustomTabsHelper.getPackageNameToUse(activity);

        if (packageNameToBind == null)
            return;

        serviceConnection = new ServiceConnection(this);
        CustomTabsClient.bindCustomTabsService(activity, packageNameToBind, serviceConnection);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        this.client = client;
        // warmup with flags 0 asks the browser to start its process early, so a later launch is
        // faster.
        this.client.warmup(0L);
        if (connectionCallback != null)
            connectionCallback.onCustomTabsConnected();
    }

    @Override
    public void onServiceDisconnected() {
        client = null;
        session = null;

        if (connectionCallback != null)
            connectionCallback.onCustomTabsDisconnected();
    }

    /**
     * Caches one session per connected client. When the client is gone, the cache is cleared and
     * null is returned, so callers must handle null.
     */
    public CustomTabsSession getSession() {
        if (client == null) {
            session = null;
        } else if (session == null) {
            session = client.newSession(callback);
        }

        return session;
    }

    /**
     * Returns false instead of failing when the service has not connected yet, for example right
     * after bindCustomTabService.
     */
    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (client == null)
            return false;

        CustomTabsSession session = getSession();

        if (session == null)
            return false;

        return session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    /**
     * Unregister from custom tabs service
     */

    public void unbindCustomTabService(Activity activity) {
        // Clears all three fields even if onServiceConnected never ran, so a later
        // bindCustomTabService starts a fresh binding.
        if (serviceConnection == null) {
            return;
        }

        activity.unbindService(serviceConnection);
        client = null;
        session = null;
        serviceConnection = null;
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }
}
