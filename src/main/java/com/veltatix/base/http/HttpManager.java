/*
 * Streams a URL to a file on a new thread named after tag, while a main-thread Handler relays each
 * callback to the listener. One Progress object is filled in along the way and passed to every
 * callback.
 */
package com.veltatix.base.http;

import android.os.Handler;
import android.os.Looper;

import com.veltatix.net.NvsServerClient;
import com.veltatix.net.custom.SimpleDownListener;
import com.veltatix.net.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpManager {
    /**
     * Downloads url into dir/fileName on a background thread. The listener hears onStart,
     * onProgress, then onFinish, or onError (a failed request or an HTTP error status, after which
     * the partial file is deleted), on the main thread.
     */
    public static void download(String tag, String url, String dir, String fileName, SimpleDownListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        Progress progress = new Progress();
        File file = new File(dir, fileName);
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                main.post(() -> listener.onStart(progress));
                connection = NvsServerClient.getInstance().open(url);
                // Integer division keeps only 2xx statuses: 206 / 100 is 2 and passes, while 404 /
                // 100 is 4 and goes to the error path.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                // getContentLengthLong gives -1 when the length is unknown, and fraction then
                // stays unset until the download ends.
                progress.totalSize = connection.getContentLengthLong();
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[64 * 1024];
                    // read returns -1 at end of stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        progress.currentSize += n;
                        if (progress.totalSize > 0) {
                            // For example, 16,384 of 65,536 bytes gives 0.25.
                            progress.fraction = (float) progress.currentSize / progress.totalSize;
                        }
                        main.post(() -> listener.onProgress(progress));
                    }
                }
                // Set to 1 even when the length was unknown.
                progress.fraction = 1f;
                main.post(() -> listener.onFinish(file, progress));
            } catch (Exception e) {
                file.delete();
                main.post(() -> listener.onError(progress));
            } finally {
                // Runs on success and failure alike.
                if (connection != null) connection.disconnect();
            }
        }, "HttpManager-" + tag).start();
    }
}
