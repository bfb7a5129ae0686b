/*
 * Stand-in for the video CDN: serves the media files under stubs/data/player over HTTP on 127.0.0.1,
 * with "Range: bytes=N-" answered by 206, and records every request path (with its range) it served.
 * While outage > 0 each request is answered 503 and counts it down (a CDN failure to retry past).
 */
package stubs.player;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/**
 * Each request is logged before the outage and 404 checks, so failed attempts also appear in
 * requests; the port is chosen by the system when the server is created.
 */
public class MediaServer {

    private final HttpServer server;
    private final File root = new File("stubs/data/player");
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile int outage;

    private MediaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public static MediaServer start() throws IOException {
        return new MediaServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " /" + name + (range != null ? " " + range : ""));
        File file = new File(root, name);
        if (outage > 0) {
            outage--;
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            // Only the start offset is read, so unlike standard HTTP range handling, "bytes=0-99"
            // still sends everything through the last byte.
            from = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : data.length - from);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(data, from, data.length - from);
        }
        exchange.close();
    }
}
