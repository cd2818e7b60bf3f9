/*
 * Records API traffic by acting as an HTTP proxy on the loopback address. Each request, sent with
 * an absolute URL as proxy clients do, is replayed through a shared HttpClient. The server's
 * status, headers and body are copied back, and then the method, URI and status are passed to the
 * consumer given to start. start and stop share the server field and are synchronized on it; stop
 * allows a later start.
 */
package com.eviware.soapui.impl.actions;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Records API traffic as an HTTP proxy on the loopback address: each request sent through it (with
 * an absolute URL, as HTTP clients send to a proxy) is forwarded to its server, answered with the
 * server's response and recorded.
 */
public class ProxyDiscoveryMethod implements DiscoveryMethod, RestDiscoveryMethod {
    /**
     * Compared in lower case, since header names are case-insensitive. These connection-level or
     * length headers are set by the client and server themselves, and java.net.http refuses
     * several of them as restricted.
     */
    private static final Set<String> NOT_FORWARDED = Set.of("connection", "content-length", "expect", "host", "upgrade",
            "proxy-connection", "keep-alive", "transfer-encoding", "te", "trailer");

    /**
     * One client serves every exchange; only connecting is limited, to 30 seconds.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
    private HttpServer server;

    @Override
    public String getLabel() {
        return "Proxy";
    }

    @Override
    public String getDescription() {
        return "Send your client's HTTP requests through a local recording proxy";
    }

    @Override
    public RestDiscoveryMethod getRestDiscoveryMethod() {
        return this;
    }

    @Override
    public synchronized String start(Consumer<DiscoveredRequest> onRequest) throws IOException {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the proxy local;
        // backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context receives every path; the exchange is closed even when forwarding throws.
        server.createContext("/", exchange -> {
            try {
                forward(exchange, onRequest);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void forward(HttpExchange exchange, Consumer<DiscoveredRequest> onRequest) throws IOException {
        URI target = exchange.getRequestURI();
        // A relative URI such as "/pets" means the client called the proxy directly, not through
        // it, so it gets 400 instead of a forward.
        if (target.getScheme() == null || target.getHost() == null) {
            byte[] message = "Send requests through this proxy with absolute URLs".getBytes();
            exchange.sendResponseHeaders(400, message.length);
            exchange.getResponseBody().write(message);
            return;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        // An empty body is sent as no body rather than as a zero-length array.
        HttpRequest.Builder request = HttpRequest.newBuilder(target).method(exchange.getRequestMethod(),
                body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!NOT_FORWARDED.contains(header.getKey().toLowerCase())) {
                header.getValue().forEach(value -> request.header(header.getKey(), value));
            }
        }
        HttpResponse<byte[]> response;
        try {
            response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Forwarding " + target + " was interrupted", e);
        }
        response.headers().map().forEach((name, values) -> {
            // Names starting with ":" are HTTP/2 pseudo-headers, which cannot be copied as
            // ordinary headers.
            if (!NOT_FORWARDED.contains(name.toLowerCase()) && !name.startsWith(":")) {
                exchange.getResponseHeaders().put(name, values);
            }
        });
        byte[] responseBody = response.body();
        // For HttpServer, length -1 means no body and 0 would mean chunked, so an empty response
        // is sent as -1.
        exchange.sendResponseHeaders(response.statusCode(), responseBody.length == 0 ? -1 : responseBody.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(responseBody);
        }
        // Recorded only after the response went back. The request method must name an HttpMethod
        // constant.
        onRequest.accept(new DiscoveredRequest(RestRequestInterface.HttpMethod.valueOf(exchange.getRequestMethod()), target,
                response.statusCode()));
    }

    @Override
    public synchronized void stop() {
        if (server != null) {
            // Delay 0 stops at once; clearing the field makes stop harmless to repeat.
            server.stop(0);
            server = null;
        }
    }
}
