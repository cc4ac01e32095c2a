/*
 * Returns the input reader's reported length as a long, unchanged.
 */
package unnamed;

import android.media.MediaParser.InputReader;

public abstract class MediaParserInputReaderLengthGetter {
    public static long getInputReaderLength(InputReader inputReader) {
        return inputReader.getLength();
    }
}
