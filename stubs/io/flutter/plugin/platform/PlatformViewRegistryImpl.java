// Stand-in for Flutter's embedding class io.flutter.plugin.platform.PlatformViewRegistryImpl.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/** The engine's map of view factories. */
public class PlatformViewRegistryImpl implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();

    @Override
    public synchronized boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (viewFactories.containsKey(viewTypeId)) {
            return false;
        }
        viewFactories.put(viewTypeId, factory);
        return true;
    }

    /**
     * Flutter keeps this lookup package-private rather than on PlatformViewRegistry, unlike this
     * stub.
     */
    @Override
    public synchronized PlatformViewFactory getFactory(String viewTypeId) {
        return viewFactories.get(viewTypeId);
    }
}
