/*
 * Reads id, url and managerId from its start intent and binds to the Custom Tabs service. Once
 * connected, it launches the url in a tab for a result with request code 100. When that result
 * comes back the activity finishes, and on destroy it unbinds the service.
 */
package com.ralratia.twitter_login.chrome_custom_tabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import com.ralratia.twitter_login.customtabsclient.CustomTabsHelper;

/**
 * Opens the url it is started with in a Custom Tab once the browser's Custom Tabs service is
 * connected, and finishes when the tab is closed.
 */
public class ChromeCustomTabsActivity extends Activity {
    protected static final int CHROME_CUSTOM_TAB_REQUEST_CODE = 100;

    public String id;
    public String url;
    public ChromeSafariBrowserManager manager;
    public CustomTabActivityHelper customTabActivityHelper = new CustomTabActivityHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        url = extras.getString("url");
        // Found through the shared static managers map by the managerId extra rather than passed
        // in the intent itself.
        manager = (ChromeSafariBrowserManager) ChromeSafariBrowserManager.managers.get(extras.getString("managerId"));

        customTabActivityHelper.setConnectionCallback(new CustomTabActivityHelper.ConnectionCallback() {
            @Override
            public void onCustomTabsConnected() {
                Uri uri = Uri.parse(url);
                // Asks the helper to prepare the url before the launch below.
                customTabActivityHelper.mayLaunchUrl(uri, null, null);
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(customTabActivityHelper.getSession()).build();
                // Pins the intent to the browser package chosen by CustomTabsHelper, so the tab
                // opens in a browser that answers the Custom Tabs service.
                customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(ChromeCustomTabsActivity.this));
                CustomTabActivityHelper.launchUrlForResult(ChromeCustomTabsActivity.this, customTabsIntent, uri, CHROME_CUSTOM_TAB_REQUEST_CODE);
            }

            @Override
            public void onCustomTabsDisconnected() {
            }
        });
        // Binding only starts the connection; nothing is launched until onCustomTabsConnected is
        // called.
        customTabActivityHelper.bindCustomTabService(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the tab launched above uses this code, so any other result leaves the activity
        // open.
        if (requestCode == CHROME_CUSTOM_TAB_REQUEST_CODE) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds before the superclass teardown, so the connection made in onCreate ends with the
        // activity.
        customTabActivityHelper.unbindCustomTabService(this);
        super.onDestroy();
    }
}
