// Stand-in for Flutter's embedding class io.flutter.embedding.engine.FlutterEngineConnectionRegistry.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the engine's plugins and forwards engine/activity attach and detach to them. */
public class FlutterEngineConnectionRegistry implements PluginRegistry {
    private static final String TAG = "FlutterEngineCxnRegstry";

    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityBinding;

    FlutterEngineConnectionRegistry(FlutterEngine engine, Context context) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(
                context, engine, engine.getDartExecutor().getBinaryMessenger(),
                engine.getPlatformViewRegistry());
    }

    @Override
    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            Log.w(TAG, "Attempted to register plugin (" + plugin + ") but it was already registered"
                    + " with this FlutterEngine (" + this + ").");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (activityBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    @Override
    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    @Override
    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    /** Attaches an activity; every ActivityAware plugin already added gets onAttachedToActivity. */
    public void attachToActivity(Activity activity) {
        detachFromActivity();
        // The binding offers only getActivity; Flutter's real binding also lets plugins register
        // permission-result and activity-result listeners, and this stub delivers none of them.
        activityBinding = () -> activity;
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    /** Calls onDetachedFromActivity on every ActivityAware plugin, if an activity is attached. */
    public void detachFromActivity() {
        if (activityBinding == null) {
            return;
        }
        // Every detach here is a full one: onDetachedFromActivityForConfigChanges and
        // onReattachedToActivityForConfigChanges are never called, whereas Flutter calls them when
        // the activity is recreated for a configuration change.
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activityBinding = null;
    }

    /** Detaches from the activity, then detaches every plugin from the engine and forgets it. */
    void destroy() {
        detachFromActivity();
        List<FlutterPlugin> all = new ArrayList<>(plugins.values());
        plugins.clear();
        for (FlutterPlugin plugin : all) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
    }
}
