/*
 * Adds DevicePlugin to the given engine by hand, then registers the generated plugins, so
 * DevicePlugin is attached before them.
 */
package unnamed

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class PluginHelper {
    companion object{
        fun registerPlugins(flutterEngine: FlutterEngine) {
            flutterEngine.plugins.add(DevicePlugin())
            GeneratedPluginRegistrant.registerWith(flutterEngine);
        }
    }
}
