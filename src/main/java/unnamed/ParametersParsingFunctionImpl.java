package unnamed;

import com.google.crypto.tink.internal.ParametersParser;

/**
 * Declared final so no subclass can change how it meets the parsing function contract.
 */
public final class ParametersParsingFunctionImpl implements ParametersParser.ParametersParsingFunction {}
