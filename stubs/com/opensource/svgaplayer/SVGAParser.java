// Stand-in for SVGAPlayer-Android's com.opensource.svgaplayer.SVGAParser (not served). It reads an SVGA file's header
// facts (view box, fps, frames, version) on the calling thread: a zip holding movie.binary (MovieEntity protobuf) or
// movie.spec (JSON), or a zlib-deflated MovieEntity protobuf. Anything else gets onError().
package com.opensource.svgaplayer;

import android.content.Context;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.json.JSONObject;

/**
 * Decodes on the calling thread and calls the callback before returning, whereas the library
 * decodes on a worker pool and posts the result to the main thread; cacheKey is ignored here,
 * while the library caches decoded movies under that key.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback,
                                      boolean closeInputStream) {
        SVGAVideoEntity entity;
        try {
            byte[] bytes = readAll(inputStream);
            entity = bytes.length > 4 && bytes[0] == 'P' && bytes[1] == 'K' ? fromZip(bytes)
                    : fromProtobuf(readAll(new InflaterInputStream(new ByteArrayInputStream(bytes))));
        } catch (Exception e) {
            entity = null;
        } finally {
            if (closeInputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (entity == null) {
            callback.onError();
        } else {
            callback.onComplete(entity);
        }
    }

    private static SVGAVideoEntity fromZip(byte[] bytes) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("movie.binary")) {
                    return fromProtobuf(readAll(zip));
                }
                if (entry.getName().equals("movie.spec")) {
                    JSONObject spec = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8));
                    JSONObject movie = spec.getJSONObject("movie");
                    JSONObject viewBox = movie.getJSONObject("viewBox");
                    return valid(new SVGAVideoEntity(spec.optString("ver"), viewBox.getDouble("width"),
                            viewBox.getDouble("height"), movie.getInt("fps"), movie.getInt("frames")));
                }
            }
        }
        return null;
    }

    /** MovieEntity: 1 version (string), 2 params {1 viewBoxWidth, 2 viewBoxHeight (float), 3 fps, 4 frames}. */
    private static SVGAVideoEntity fromProtobuf(byte[] bytes) {
        ByteBuffer movie = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        String version = "";
        float width = 0, height = 0;
        int fps = 0, frames = 0;
        while (movie.hasRemaining()) {
            long key = varint(movie);
            if (key == (1 << 3 | 2)) {
                byte[] text = new byte[(int) varint(movie)];
                movie.get(text);
                version = new String(text, StandardCharsets.UTF_8);
            } else if (key == (2 << 3 | 2)) {
                int end = (int) varint(movie) + movie.position();
                ByteBuffer params = ((ByteBuffer) movie.slice().limit(end - movie.position())).order(ByteOrder.LITTLE_ENDIAN);
                movie.position(end);
                while (params.hasRemaining()) {
                    long field = varint(params);
                    if (field == (1 << 3 | 5)) width = params.getFloat();
                    else if (field == (2 << 3 | 5)) height = params.getFloat();
                    else if (field == (3 << 3)) fps = (int) varint(params);
                    else if (field == (4 << 3)) frames = (int) varint(params);
                    else skip(params, field);
                }
            } else {
                skip(movie, key);
            }
        }
        return valid(new SVGAVideoEntity(version, width, height, fps, frames));
    }

    private static SVGAVideoEntity valid(SVGAVideoEntity entity) {
        boolean ok = entity.getVideoSize().getWidth() > 0 && entity.getVideoSize().getHeight() > 0 && entity.getFPS() > 0
                && entity.getFrames() > 0;
        return ok ? entity : null;
    }

    private static long varint(ByteBuffer in) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = in.get();
            value |= (long) (b & 0x7f) << shift;
            if (b >= 0) return value;
        }
    }

    private static void skip(ByteBuffer in, long key) {
        switch ((int) (key & 7)) {
            case 0: varint(in); break;
            case 1: in.position(in.position() + 8); break;
            case 2: in.position((int) varint(in) + in.position()); break;
            case 5: in.position(in.position() + 4); break;
            default: throw new IllegalArgumentException("not a protobuf wire type: " + (key & 7));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
