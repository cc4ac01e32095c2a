// Stand-in for Flutter's embedding interface io.flutter.plugin.platform.PlatformViewRegistry.
package io.flutter.plugin.platform;

/** View factories by view type. */
public interface PlatformViewRegistry {
    /** Registers a factory; returns false if {@code viewTypeId} already has one. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);

    /** Stand-in accessor: the factory registered for {@code viewTypeId}, or null. */
    PlatformViewFactory getFactory(String viewTypeId);
}
