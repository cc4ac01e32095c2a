// Stand-in for Flutter's embedding interface io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Gives ActivityAware plugins the attached activity. */
public interface ActivityPluginBinding {
    Activity getActivity();
}
