/*
 * Relays Custom Tabs service connect and disconnect events to a ServiceConnectionCallback held
 * through a WeakReference, so the binding does not keep the callback alive. Once the callback has
 * been garbage collected, both events are silently dropped.
 */
package com.ralratia.twitter_login.customtabsclient;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ServiceConnection extends CustomTabsServiceConnection {
    public final WeakReference callbackRef;

    public ServiceConnection(ServiceConnectionCallback connectionCallback) {
        callbackRef = new WeakReference(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        // The referent is null if the callback was collected after binding.
        ServiceConnectionCallback connectionCallback = (ServiceConnectionCallback) callbackRef.get();
        if (connectionCallback != null)
            connectionCallback.onServiceConnected(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceConnectionCallback connectionCallback = (ServiceConnectionCallback) callbackRef.get();
        if (connectionCallback != null)
            connectionCallback.onServiceDisconnected();
    }
}
