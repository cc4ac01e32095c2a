// Stand-in for Mp4Composer-android's com.daasuu.mp4compose.composer.Mp4Composer (not served). On its own thread, as the
// library does, it reads the input's video track (size, sample times) from its MP4 boxes, runs the filter's setup, one
// draw per input frame and release, writes the output file from the input, and reports progress, then completed,
// canceled (thread interrupted) or failed. Decoding and encoding are the host's: the output holds the input's streams.
package com.daasuu.mp4compose.composer;

import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.filter.GlFilter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Mp4Composer {

    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private GlFilter filter = new GlFilter();
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public Mp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(this::compose, "Mp4Composer").start();
        return this;
    }

    private void compose() {
        try {
            int[] size = new int[2];
            List<Long> timesUs = readVideoTrack(srcPath, size);
            filter.setup();
            try {
                filter.i(size[0], size[1]);
                for (int k = 0; k < timesUs.size(); k++) {
                    if (Thread.interrupted()) {
                        if (listener != null) listener.onCanceled();
                        return;
                    }
                    filter.c(0, null);
                    if (listener != null) {
                        listener.onCurrentWrittenVideoTime(timesUs.get(k));
                        listener.onProgress((k + 1) / (double) timesUs.size());
                    }
                }
            } finally {
                filter.h();
            }
            try (FileInputStream in = new FileInputStream(srcPath); FileOutputStream out = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (listener != null) listener.onCompleted();
        } catch (Exception e) {
            new File(destPath).delete();
            if (listener != null) listener.onFailed(e);
        }
    }

    /** Fills size with the first video track's width and height and returns its samples' times in µs. */
    private static List<Long> readVideoTrack(String path, int[] size) throws IOException {
        ByteBuffer moov = null;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long pos = 0;
            while (moov == null && pos + 8 <= file.length()) {
                file.seek(pos);
                long boxSize = file.readInt() & 0xffffffffL;
                int type = file.readInt();
                if (boxSize < 8) break;
                if (type == fourCC("moov")) {
                    byte[] bytes = new byte[(int) boxSize - 8];
                    file.readFully(bytes);
                    moov = ByteBuffer.wrap(bytes);
                }
                pos += boxSize;
            }
        }
        if (moov == null) throw new IOException("no moov box in " + path);
        for (ByteBuffer trak : children(moov, "trak")) {
            ByteBuffer mdia = child(trak, "mdia");
            ByteBuffer hdlr = child(mdia, "hdlr");
            if (hdlr == null || hdlr.getInt(8) != fourCC("vide")) continue;
            ByteBuffer tkhd = child(trak, "tkhd");
            size[0] = tkhd.getInt(tkhd.limit() - 8) >>> 16;
            size[1] = tkhd.getInt(tkhd.limit() - 4) >>> 16;
            ByteBuffer mdhd = child(mdia, "mdhd");
            long timescale = mdhd.getInt(mdhd.get(0) == 1 ? 20 : 12) & 0xffffffffL;
            ByteBuffer stts = child(child(child(mdia, "minf"), "stbl"), "stts");
            List<Long> timesUs = new ArrayList<>();
            long time = 0;
            for (int e = 0, entries = stts.getInt(4); e < entries; e++) {
                int count = stts.getInt(8 + e * 8);
                int delta = stts.getInt(12 + e * 8);
                for (int s = 0; s < count; s++, time += delta) {
                    timesUs.add(time * 1_000_000L / timescale);
                }
            }
            return timesUs;
        }
        throw new IOException("no video track in " + path);
    }

    /** The first such child's payload, or null (a box missing further down then fails the compose). */
    private static ByteBuffer child(ByteBuffer parent, String type) {
        List<ByteBuffer> found = children(parent, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The payloads of parent's child boxes of this type. */
    private static List<ByteBuffer> children(ByteBuffer parent, String type) {
        List<ByteBuffer> found = new ArrayList<>();
        int pos = 0;
        while (parent != null && pos + 8 <= parent.limit()) {
            int boxSize = parent.getInt(pos);
            if (boxSize < 8 || pos + boxSize > parent.limit()) break;
            if (parent.getInt(pos + 4) == fourCC(type)) {
                found.add(ByteBuffer.wrap(parent.array(), parent.arrayOffset() + pos + 8, boxSize - 8).slice());
            }
            pos += boxSize;
        }
        return found;
    }

    private static int fourCC(String type) {
        return (type.charAt(0) << 24) | (type.charAt(1) << 16) | (type.charAt(2) << 8) | type.charAt(3);
    }
}
