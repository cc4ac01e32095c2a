// Stand-in for the VAP player fork's com.tencent.qgame.mockanimplayer.file.FileContainer (not served): the animation
// MP4 opened for reading (a missing file throws here), with its top-level boxes found by type.
package com.tencent.qgame.mockanimplayer.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileContainer {
    private final RandomAccessFile file;

    public FileContainer(File file) throws FileNotFoundException {
        this.file = new RandomAccessFile(file, "r");
    }

    /** The payload of the first top-level box of this type, or null when there is none. */
    public byte[] readBox(String type) throws IOException {
        long pos = 0;
        while (pos + 8 <= file.length()) {
            file.seek(pos);
            long size = file.readInt() & 0xffffffffL;
            byte[] name = new byte[4];
            file.readFully(name);
            if (size < 8) return null;
            if (new String(name, "ISO-8859-1").equals(type)) {
                byte[] payload = new byte[(int) size - 8];
                file.readFully(payload);
                return payload;
            }
            pos += size;
        }
        return null;
    }

    public void close() throws IOException {
        file.close();
    }
}
