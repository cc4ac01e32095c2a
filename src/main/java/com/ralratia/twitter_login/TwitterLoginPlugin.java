/*
 * Keeps the engine's BinaryMessenger and the current Activity for a ChromeSafariBrowserManager,
 * which reads them back through getMessenger and getPluginActivity. The messenger and manager live
 * from engine attach to engine detach. The activity field follows the activity lifecycle and is
 * null between a detach and the next attach or reattach.
 */
package com.ralratia.twitter_login;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ralratia.twitter_login.chrome_custom_tabs.ChromeSafariBrowserManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Serves the sign-in browser channel through a ChromeSafariBrowserManager from engine attach to
 * detach. The manager opens the browser from the activity the engine is attached to.
 */
public class TwitterLoginPlugin implements FlutterPlugin, ActivityAware {
    private BinaryMessenger messenger;
    private Activity activity;
    private ChromeSafariBrowserManager chromeSafariBrowserManager;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        messenger = binding.getBinaryMessenger();
        // Built after the messenger is stored, and handed this plugin so it can read the messenger
        // and activity later through the getters.
        chromeSafariBrowserManager = new ChromeSafariBrowserManager(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Disposed while the messenger is still set, then both references are dropped.
        chromeSafariBrowserManager.dispose();
        chromeSafariBrowserManager = null;
        messenger = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    public BinaryMessenger getMessenger() {
        return messenger;
    }

    /**
     * Null while no activity is attached, including during a configuration change.
     */
    public Activity getPluginActivity() {
        return activity;
    }
}
