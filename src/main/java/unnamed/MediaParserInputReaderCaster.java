/*
 * Casts an untyped object to MediaParser.InputReader, throwing ClassCastException for any other
 * non-null type.
 */
package unnamed;

import android.media.MediaParser.InputReader;

public abstract class MediaParserInputReaderCaster {
    public static InputReader castToMediaParserInputReader(Object inputReader) {
        return (InputReader) inputReader;
    }
}
