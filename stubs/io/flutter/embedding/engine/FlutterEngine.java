// Stand-in for Flutter's embedding class io.flutter.embedding.engine.FlutterEngine.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

/** Holds the Dart executor (messaging), the plugin registry and the platform view registry. */
public class FlutterEngine {
    private final DartExecutor dartExecutor;
    private final PlatformViewRegistryImpl platformViewRegistry;
    private final FlutterEngineConnectionRegistry pluginRegistry;

    public FlutterEngine(Context context) {
        this.dartExecutor = new DartExecutor();
        this.platformViewRegistry = new PlatformViewRegistryImpl();
        this.pluginRegistry = new FlutterEngineConnectionRegistry(this, context);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    /** Attaches/detaches an activity to the plugins. */
    public FlutterEngineConnectionRegistry getActivityControlSurface() {
        return pluginRegistry;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    /** Detaches and removes every plugin. */
    public void destroy() {
        pluginRegistry.destroy();
    }
}
