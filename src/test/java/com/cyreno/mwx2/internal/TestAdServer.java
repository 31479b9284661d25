/*
 * Serves canned answers on the loopback address for the handler tests: the test thread sets
 * status, headers and body, and the server's own thread records the method, User-Agent and body of
 * each request before answering.
 */
package com.cyreno.mwx2.internal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP server on 127.0.0.1 for the tests: it keeps the last request and answers with the
 * status, headers and body that the test sets.
 */
class TestAdServer implements AutoCloseable {

    private final HttpServer server;

    /**
     * Volatile because the exchange handler runs on the server's thread while the test thread
     * writes these fields and reads the recorded values.
     */
    volatile int status = 200;
    final Map<String, String> headers = new LinkedHashMap<>();
    volatile String body = "";

    volatile String method;
    volatile String userAgent;
    volatile String requestBody;

    TestAdServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            headers.forEach(exchange.getResponseHeaders()::add);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Length -1 tells HttpServer to send no body, which a 204 needs.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ad";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
