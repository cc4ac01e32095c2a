package unnamed;

import androidx.camera.core.impl.CameraDeviceSurfaceManager;

/**
 * Declared final so no subclass can change how it meets the provider contract.
 */
public final class CameraDeviceSurfaceManagerProviderImpl
        implements CameraDeviceSurfaceManager.Provider {}
