package unnamed;

import com.google.crypto.tink.internal.ParametersSerializer;

/**
 * Declared final so no subclass can change how it meets the serialization function contract.
 */
public final class ParametersSerializationFunctionImpl implements ParametersSerializer.ParametersSerializationFunction {}
