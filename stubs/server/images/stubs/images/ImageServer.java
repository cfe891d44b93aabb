// Stand-in for Kyashu, the image server the app asks covers and banners from (CoverManager /
// ImageUrlBuilder urls: "<base>&error=404&...&width=W&height=H&format=jpg&color=ffffff&...
// &operation=fill&ids=a;b&version=N"). It listens on a free localhost port and draws each image
// it is asked for: one vertical band per id, in a colour worked out from the id, at the asked size.
package stubs.images;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageServer {

    /** Size of the source images, whose aspect a "fit" or a side left to the server (-1) keeps. */
    static final int ORIGINAL_WIDTH = 768;
    static final int ORIGINAL_HEIGHT = 1024;

    private final HttpServer _server;
    private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts the server on a free localhost port.
     */
    public static ImageServer start() throws IOException {
        return new ImageServer();
    }

    private ImageServer() throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/kyashu", this::handle);
        _server.start();
    }

    /** The base address to give the app (KyashuGlobals.setServerUrl); the urls go on with "&...". */
    public String getUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/kyashu?";
    }

    /** The query strings asked so far, oldest first. */
    public List<String> requests() {
        synchronized (_requests) {
            return new ArrayList<>(_requests);
        }
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        _requests.add(query);
        Map<String, String> params = params(query);
        byte[] image = null;
        String format = params.containsKey("format") && !params.get("format").isEmpty() ? params.get("format") : "png";
        try {
            image = draw(params, format);
        } catch (IllegalArgumentException e) {
            // a request the server cannot answer: no ids, a bad size or format
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", format.equals("jpg") ? "image/jpeg" : "image/png");
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
        }
    }

    private static byte[] draw(Map<String, String> params, String format) throws IOException {
        List<String> ids = new ArrayList<>();
        for (String id : params.getOrDefault("ids", "").split(";")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        if (ids.isEmpty() || !(format.equals("jpg") || format.equals("png"))) {
            return null;
        }
        int[] size = size(side(params, "width"), side(params, "height"), "fit".equals(params.get("operation")));
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size[0]; x++) {
            int rgb = colour(ids.get(x * ids.size() / size[0]));
            for (int y = 0; y < size[1]; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format.equals("jpg") ? "jpeg" : "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * The size drawn: the asked one for "fill"; for "fit" the original aspect inside it; a side
     * left to the server (-1) follows the original aspect; no size at all is the original size.
     */
    static int[] size(int width, int height, boolean fit) {
        if (width <= 0 && height <= 0) {
            return new int[]{ORIGINAL_WIDTH, ORIGINAL_HEIGHT};
        }
        int keptWidth = height > 0 ? Math.round(height * (float) ORIGINAL_WIDTH / ORIGINAL_HEIGHT) : width;
        int keptHeight = width > 0 ? Math.round(width * (float) ORIGINAL_HEIGHT / ORIGINAL_WIDTH) : height;
        if (width <= 0) {
            return new int[]{keptWidth, height};
        }
        if (height <= 0) {
            return new int[]{width, keptHeight};
        }
        if (fit) {
            return keptHeight <= height ? new int[]{width, keptHeight} : new int[]{keptWidth, height};
        }
        return new int[]{width, height};
    }

    private static int side(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** A colour of its own for each id, the same each time. */
    static int colour(String id) {
        return Color.HSBtoRGB((id.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }
}
