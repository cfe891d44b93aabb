/*
 * Serves in-memory byte arrays over HTTP. serve registers a path in _files and returns its url,
 * and each request runs handle on the cached pool. handle answers 404 for unknown paths and sends
 * headers only for HEAD. For GET it sends the whole array or one byte range and logs the Range
 * header in _ranges. close stops the server, then the pool.
 */
package com.ralvavan.testutils;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP server of the download tests, on a free port of localhost: serves byte arrays, answers HEAD
 * and single "bytes=start-[end]" ranges, and keeps the Range header of each GET.
 */
public class LocalHttpServer implements Closeable {

    /**
     * Group 1 is the start; group 2 may be empty, as in "bytes=5-", which means up to the last
     * byte.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer _server;
    private final ExecutorService _executor = Executors.newCachedThreadPool();
    private final Map<String, byte[]> _files = new ConcurrentHashMap<>();
    private final Set<String> _withoutLength = ConcurrentHashMap.newKeySet();
    private final List<String> _ranges = new CopyOnWriteArrayList<>();

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 takes the system default.
        _server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        _server.createContext("/", this::handle);
        // The cached pool lets several requests be handled at once.
        _server.setExecutor(_executor);
        _server.start();
    }

    /** @return the url of data */
    public String serve(String path, byte[] data) {
        _files.put(path, data);
        // getAddress gives the port actually bound, not the 0 asked for.
        return "http://localhost:" + _server.getAddress().getPort() + path;
    }

    /** Like serve, but a GET gets a chunked body with no Content-Length. */
    public String serveWithoutLength(String path, byte[] data) {
        _withoutLength.add(path);
        return serve(path, data);
    }

    /** The Range header of each GET so far ("" for none). */
    public List<String> ranges() {
        return _ranges;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] data = _files.get(path);
            if (data == null) {
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Headers headers = exchange.getResponseHeaders();
            headers.set("Accept-Ranges", "bytes");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                headers.set("Content-Length", String.valueOf(data.length));
                // HEAD reports the size only in the Content-Length header and sends no body.
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Handler threads append here while the test may read, hence the copy-on-write list.
            _ranges.add(range == null ? "" : range);
            int start = 0;
            int end = data.length - 1;
            int code = 200;
            // An unparsable range is ignored, and the whole file sent, as HTTP servers do.
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            if (matcher != null && matcher.matches()) {
                start = Integer.parseInt(matcher.group(1));
                if (!matcher.group(2).isEmpty()) {
                    // The end is clipped to the last byte: with 10 bytes, "bytes=4-99" gives 4-9,
                    // so 6 bytes.
                    end = Math.min(end, Integer.parseInt(matcher.group(2)));
                }
                if (start > end) {
                    headers.set("Content-Range", "bytes */" + data.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                headers.set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            }
            int length = end - start + 1;
            // A length of 0 selects chunked encoding with no Content-Length; a positive value sets
            // that header.
            exchange.sendResponseHeaders(code, _withoutLength.contains(path) ? 0 : length);
            exchange.getResponseBody().write(data, start, length);
        } finally {
            // Closing in finally ends the exchange on the 404 and 416 early returns too.
            exchange.close();
        }
    }

    @Override
    public void close() {
        // stop(0) does not wait for open exchanges, then shutdownNow interrupts the handler
        // threads.
        _server.stop(0);
        _executor.shutdownNow();
    }
}
