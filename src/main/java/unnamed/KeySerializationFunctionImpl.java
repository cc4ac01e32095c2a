package unnamed;

import com.google.crypto.tink.internal.KeySerializer;

/**
 * Declared final so no subclass can change how it meets the key serialization contract.
 */
public final class KeySerializationFunctionImpl implements KeySerializer.KeySerializationFunction {}
