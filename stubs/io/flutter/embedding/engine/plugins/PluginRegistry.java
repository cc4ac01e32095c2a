// Stand-in for Flutter's embedding interface io.flutter.embedding.engine.plugins.PluginRegistry.
package io.flutter.embedding.engine.plugins;

/** The plugins added to one engine. */
public interface PluginRegistry {
    /** Adds a plugin; a plugin whose class is already registered is ignored. */
    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
