package unnamed;

import androidx.camera.core.impl.CameraFactory;

/**
 * Declared final so no subclass can change how it meets the provider contract.
 */
public final class CameraFactoryProviderImpl implements CameraFactory.Provider {}
