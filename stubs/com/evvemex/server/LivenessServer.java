package com.evvemex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the liveness SDK's server at hostUrl (the vendor's service cannot be had). It runs
 * on 127.0.0.1 with an ephemeral port. POST /config with {"bizToken"} answers the detect type and
 * the grant settings for a token it issued, 403 for any other; POST /result?bizToken= stores the
 * uploaded result for an issued token.
 */
public class LivenessServer {
    public final Set<String> tokens = new HashSet<>();
    public final Map<String, List<String>> results = new HashMap<>();
    public int detectType = 1;
    public String grantData = "";
    private HttpServer server;

    public LivenessServer(String... tokens) {
        this.tokens.addAll(java.util.Arrays.asList(tokens));
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", this::config);
        server.createContext("/result", this::result);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        try {
            String token = new JSONObject(read(exchange)).optString("bizToken");
            if (!issued(token)) {
                answer(exchange, 403, "{\"message\":\"token refused\"}");
                return;
            }
            JSONObject config = new JSONObject().put("detectType", detectType)
                    .put("grant", !grantData.isEmpty()).put("grantData", grantData);
            answer(exchange, 200, config.toString());
        } catch (JSONException e) {
            answer(exchange, 400, "{\"message\":\"bad request\"}");
        }
    }

    private void result(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String token = query == null ? "" : URLDecoder.decode(query.replaceFirst("^bizToken=", ""), "UTF-8");
        String body = read(exchange);
        if (!issued(token)) {
            answer(exchange, 403, "{\"message\":\"token refused\"}");
            return;
        }
        synchronized (results) {
            results.computeIfAbsent(token, t -> new ArrayList<>()).add(body);
        }
        answer(exchange, 200, "{\"code\":0}");
    }

    private boolean issued(String token) {
        synchronized (tokens) {
            return tokens.contains(token);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
