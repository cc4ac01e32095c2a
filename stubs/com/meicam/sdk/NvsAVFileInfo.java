// Stand-in for the Meishe engine's com.meicam.sdk.NvsAVFileInfo (closed native SDK, not served).
// The facts are read from the file itself: images through BitmapFactory, MP4 / M4A / MOV through
// org.mp4parser's isoparser, WAV from its RIFF header and MP3 from its first frame header. A compile
// writes its output's facts the same way (writeIso).
package com.meicam.sdk;

import android.graphics.BitmapFactory;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.support.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Date;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NvsAVFileInfo {
    public static final int AV_FILE_TYPE_AUDIOVIDEO = 0;
    public static final int AV_FILE_TYPE_AUDIO = 1;
    public static final int AV_FILE_TYPE_IMAGE = 2;
    /** A still image has no length of its own: as a clip it lasts this long (µs). */
    public static final long IMAGE_DURATION = 4_000_000L;

    private int avFileType;
    private long duration;
    private NvsSize videoSize;
    private int rotation;

    public long getDuration() {
        return duration;
    }

    public int getAVFileType() {
        return avFileType;
    }

    /** The rotation of the video stream, in degrees (0, 90, 180, 270). */
    public int getVideoStreamRotation(int streamIndex) {
        return streamIndex == 0 ? rotation : 0;
    }

    public NvsSize getVideoStreamDimension(int streamIndex) {
        return streamIndex == 0 && videoSize != null ? videoSize : new NvsSize(0, 0);
    }

    boolean hasVideo() {
        return videoSize != null;
    }

    /** The file's facts, or null when it is missing or not a media file this stand-in reads. */
    static NvsAVFileInfo read(String path) {
        if (path == null || !new File(path).isFile()) return null;
        NvsAVFileInfo info = new NvsAVFileInfo();
        info.avFileType = AV_FILE_TYPE_AUDIO;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[12];
            file.readFully(head);
            String text = new String(head, "ISO-8859-1");
            if (text.startsWith("RIFF") && text.startsWith("WAVE", 8)) {
                info.duration = readWav(file);
            } else if (text.startsWith("ftyp", 4)) {
                file.close();
                return readIso(path, info);
            } else if (text.startsWith("ID3") || (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0) {
                info.duration = readMp3(file);
            } else {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
                info.avFileType = AV_FILE_TYPE_IMAGE;
                info.duration = IMAGE_DURATION;
                info.videoSize = new NvsSize(bounds.outWidth, bounds.outHeight);
            }
        } catch (Exception e) {
            return null;
        }
        return info.duration > 0 ? info : null;
    }

    private static NvsAVFileInfo readIso(String path, NvsAVFileInfo info) throws Exception {
        try (IsoFile iso = new IsoFile(path)) {
            MovieBox moov = iso.getMovieBox();
            if (moov == null) return null;
            info.duration = moov.getMovieHeaderBox().getDuration() * 1_000_000L
                    / moov.getMovieHeaderBox().getTimescale();
            for (TrackBox track : moov.getBoxes(TrackBox.class)) {
                if (!"vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) continue;
                TrackHeaderBox tkhd = track.getTrackHeaderBox();
                info.avFileType = AV_FILE_TYPE_AUDIOVIDEO;
                info.videoSize = new NvsSize((int) tkhd.getWidth(), (int) tkhd.getHeight());
                Matrix matrix = tkhd.getMatrix();
                info.rotation = Matrix.ROTATE_90.equals(matrix) ? 90 : Matrix.ROTATE_180.equals(matrix) ? 180
                        : Matrix.ROTATE_270.equals(matrix) ? 270 : 0;
                break;
            }
        }
        return info.duration > 0 ? info : null;
    }

    /**
     * Writes an MP4 of that length (µs) with one track: video of that size, or sound when size is
     * null. It holds the header boxes only: the stand-in has no encoder for the samples.
     */
    static void writeIso(String path, long duration, NvsSize size) throws Exception {
        Date now = new Date();
        MovieHeaderBox mvhd = new MovieHeaderBox();
        mvhd.setCreationTime(now);
        mvhd.setModificationTime(now);
        mvhd.setTimescale(1000);
        mvhd.setDuration(duration / 1000);
        mvhd.setNextTrackId(2);
        TrackHeaderBox tkhd = new TrackHeaderBox();
        tkhd.setCreationTime(now);
        tkhd.setModificationTime(now);
        tkhd.setTrackId(1);
        tkhd.setDuration(duration / 1000);
        if (size != null) {
            tkhd.setWidth(size.width);
            tkhd.setHeight(size.height);
        }
        MediaHeaderBox mdhd = new MediaHeaderBox();
        mdhd.setCreationTime(now);
        mdhd.setModificationTime(now);
        mdhd.setTimescale(1000);
        mdhd.setDuration(duration / 1000);
        HandlerBox hdlr = new HandlerBox();
        hdlr.setHandlerType(size != null ? "vide" : "soun");
        MediaBox mdia = new MediaBox();
        mdia.addBox(mdhd);
        mdia.addBox(hdlr);
        TrackBox trak = new TrackBox();
        trak.addBox(tkhd);
        trak.addBox(mdia);
        MovieBox moov = new MovieBox();
        moov.addBox(mvhd);
        moov.addBox(trak);
        try (FileChannel out = new FileOutputStream(path).getChannel()) {
            new FileTypeBox("isom", 512, Arrays.asList("isom", "mp41")).getBox(out);
            moov.getBox(out);
        }
    }

    /** µs of PCM in the "data" chunk, at the rate of the "fmt " chunk. */
    private static long readWav(RandomAccessFile file) throws Exception {
        long bytesPerSecond = 0;
        file.seek(12);
        while (file.getFilePointer() + 8 <= file.length()) {
            byte[] id = new byte[4];
            file.readFully(id);
            int size = Integer.reverseBytes(file.readInt());
            long next = file.getFilePointer() + size + (size & 1);
            String chunk = new String(id, "ISO-8859-1");
            if (chunk.equals("fmt ")) {
                byte[] fmt = new byte[16];
                file.readFully(fmt);
                bytesPerSecond = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
            } else if (chunk.equals("data") && bytesPerSecond > 0) {
                return size * 1_000_000L / bytesPerSecond;
            }
            file.seek(next);
        }
        return 0;
    }

    private static final int[] MP3_KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /** µs of a constant-bitrate MP3: the bytes after the ID3 tag at the first frame's bitrate. */
    private static long readMp3(RandomAccessFile file) throws Exception {
        long start = 0;
        byte[] tag = new byte[10];
        file.seek(0);
        file.readFully(tag);
        if (tag[0] == 'I' && tag[1] == 'D' && tag[2] == '3') {
            start = 10 + ((tag[6] & 0x7f) << 21 | (tag[7] & 0x7f) << 14 | (tag[8] & 0x7f) << 7 | (tag[9] & 0x7f));
        }
        file.seek(start);
        int header = file.readInt();
        boolean sync = (header >>> 21) == 0x7ff;
        boolean layer3 = ((header >> 17) & 3) == 1;
        int bitrateIndex = (header >> 12) & 0xf;
        if (!sync || !layer3 || bitrateIndex == 0 || bitrateIndex == 15) return 0;
        boolean mpeg1 = ((header >> 19) & 3) == 3;
        long kbps = (mpeg1 ? MP3_KBPS_V1 : MP3_KBPS_V2)[bitrateIndex];
        return (file.length() - start) * 8_000L / kbps;
    }
}
