// Stand-in for Mp4Composer-android's com.daasuu.mp4compose.composer.Mp4Composer (not served). On its own thread, as the
// library does, it reads the input's video track (size, sample times) through org.mp4parser's isoparser, runs the
// filter's setup, one draw per input frame and release, writes the output file from the input, and reports progress,
// then completed, canceled (thread interrupted) or failed. Decoding and encoding are the host's: the output holds the
// input's streams.
package com.daasuu.mp4compose.composer;

import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.filter.GlFilter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;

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
    /**
     * The fill mode is stored but never read, so it has no effect here; Mp4Composer-android uses
     * it to fit the input into the output frame.
     */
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
                filter.setFrameSize(size[0], size[1]);
                for (int k = 0; k < timesUs.size(); k++) {
                    if (Thread.interrupted()) {
                        if (listener != null) listener.onCanceled();
                        return;
                    }
                    // Each frame is drawn with texture 0 and no framebuffer, unlike the library,
                    // which draws each decoded frame through the filter.
                    filter.draw(0, null);
                    if (listener != null) {
                        listener.onCurrentWrittenVideoTime(timesUs.get(k));
                        listener.onProgress((k + 1) / (double) timesUs.size());
                    }
                }
            } finally {
                filter.release();
            }
            // The output is a byte copy of the input, so the filter's drawing never reaches it,
            // unlike the library, which encodes the drawn frames.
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
        try (IsoFile iso = new IsoFile(path)) {
            MovieBox moov = iso.getMovieBox();
            if (moov == null) throw new IOException("no moov box in " + path);
            for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
                MediaBox mdia = trak.getMediaBox();
                HandlerBox hdlr = mdia == null ? null : mdia.getHandlerBox();
                if (hdlr == null || !"vide".equals(hdlr.getHandlerType())) continue;
                size[0] = (int) trak.getTrackHeaderBox().getWidth();
                size[1] = (int) trak.getTrackHeaderBox().getHeight();
                long timescale = mdia.getMediaHeaderBox().getTimescale();
                List<Long> timesUs = new ArrayList<>();
                long time = 0;
                for (long delta : TimeToSampleBox.blowupTimeToSamples(trak.getSampleTableBox().getTimeToSampleBox().getEntries())) {
                    timesUs.add(time * 1_000_000L / timescale);
                    time += delta;
                }
                return timesUs;
            }
        }
        throw new IOException("no video track in " + path);
    }
}
