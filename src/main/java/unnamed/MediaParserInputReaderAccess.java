/*
 * Reads into target at offset, up to length bytes, returning the reader's own count and letting
 * its IOException propagate.
 */
package unnamed;

import android.media.MediaParser.InputReader;

public abstract class MediaParserInputReaderAccess {
    public static int readFromMediaParserInputReader(InputReader inputReader, byte[] target, int offset, int length) throws java.io.IOException {
        return inputReader.read(target, offset, length);
    }
}
