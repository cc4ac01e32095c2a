package unnamed;

import androidx.camera.core.impl.UseCaseConfigFactory;

/**
 * Declared final so no subclass can change how it meets the provider contract.
 */
public final class UseCaseConfigFactoryProviderImpl implements UseCaseConfigFactory.Provider {}
