// Stand-in for the start-check server the splash screen asks before it opens the app: a tiny HTTP
// server on this machine (localhost) that answers every request with the flag and message it was
// started with. The app finds it through the string resource start_check_url.
package com.ixvoto.musicplayer.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers {"success":"true"}, or {"success":"false","message":"..."} when started with
 * success false. One server at a time; start replaces a running one.
 */
public final class StartCheckServer {

    private static HttpServer server;

    private StartCheckServer() {
    }

    public static synchronized void start(int port, boolean success, String message) throws IOException {
        stop();
        final byte[] body = (success ? "{\"success\":\"true\"}"
                : "{\"success\":\"false\",\"message\":" + JSONObject.quote(message) + "}")
                .getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
