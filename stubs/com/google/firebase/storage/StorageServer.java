package com.google.firebase.storage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Firebase Storage service: a small HTTP server on the loopback interface that
 * serves the files under a folder as objects. GET /o/{object path, encoded} answers the file's
 * bytes, from the offset of a "Range: bytes=N-" header when one is sent, or 404. The client (the
 * Firebase stand-in) finds it through the storage.url setting, which url() gives.
 *
 * Start: java -cp target/classes com.google.firebase.storage.StorageServer [port [folder]]
 * (port 0, the default, takes a free port; the folder defaults to stubs/storage).
 */
public final class StorageServer {
    private final HttpServer server;
    private final List<String> served = new CopyOnWriteArrayList<>();

    private StorageServer(HttpServer server) {
        this.server = server;
    }

    /** Serves root on the loopback interface; port 0 takes a free port. */
    public static StorageServer start(File root, int port) throws IOException {
        final File folder = root.getCanonicalFile();
        final StorageServer storage = new StorageServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        // Paths have no /v0/b/{bucket} prefix and any query is ignored, so every GET answers the
        // bytes; Firebase Storage's REST API answers content only with alt=media and metadata JSON
        // without it.
        storage.server.createContext("/o/", exchange -> {
            try {
                serve(folder, exchange);
            } finally {
                storage.served.add(exchange.getResponseCode() + " " + exchange.getRequestURI().getPath().substring("/o/".length()));
                exchange.close();
            }
        });
        storage.server.start();
        return storage;
    }

    /** The access log: "status object-path" per request, in order. */
    public List<String> served() {
        return served;
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/o/".length())).getCanonicalFile();
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        if (!file.isFile() || !file.toPath().startsWith(folder.toPath())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (start > bytes.length) {
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, bytes.length - start == 0 ? -1 : bytes.length - start);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, start, bytes.length - start);
        }
    }

    /** The base URL to set as storage.url. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        try {
            return new URI("http", null, address.getHostString(), address.getPort(), null, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StorageServer server = start(new File(args.length > 1 ? args[1] : "stubs/storage"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("storage.url=" + server.url());
    }
}
