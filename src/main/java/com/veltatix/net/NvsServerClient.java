/*
 * Opens HTTP connections for downloads through one shared instance. init sets the User-Agent to
 * the app's package name, and open hands each caller a connection that already has its timeouts
 * and that header. Until init runs, requests send "veltatix".
 */
package com.veltatix.net;

import android.app.Application;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP client of the editor's downloads.
 */
public class NvsServerClient {
    private static final NvsServerClient instance = new NvsServerClient();
    private String userAgent = "veltatix";

    public static NvsServerClient getInstance() {
        return instance;
    }

    /**
     * Names the app in the requests it sends.
     */
    public void init(Application application) {
        userAgent = application.getPackageName();
    }

    public HttpURLConnection open(String url) throws IOException {
        // The cast holds only for http and https URLs; any other scheme throws ClassCastException
        // here.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s per read, in milliseconds; going over either throws
        // SocketTimeoutException when the connection is used.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }
}
