/*
 * Creates a MediaMuxer on the given file descriptor and output format, letting any IOException
 * propagate to the caller.
 */
package unnamed;

import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class MediaMuxerFactory {
    public static MediaMuxer newMediaMuxer(FileDescriptor fileDescriptor, int format) throws IOException {
        return new MediaMuxer(fileDescriptor, format);
    }
}
