// Stand-in for the store-front server of StitchKit (the REST server of the store fronts, their
// languages and widgets). It listens on a free localhost port, refuses a request without the API
// key the app's StitchConfig sends, and answers what it computes from store-front-data.json.
package stubs.stitch;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class StoreFrontServer {

    private final HttpServer _server;
    private final JsonArray _applications;
    private final String _header;
    private final String _apiKey;

    /**
     * Starts the server on a free localhost port; it takes the requests whose header carries the
     * key (the app's StitchConfig auth).
     */
    public static StoreFrontServer start(String header, String apiKey) throws IOException {
        try (InputStream data = StoreFrontServer.class.getResourceAsStream("/store-front-data.json")) {
            return new StoreFrontServer(data, header, apiKey);
        }
    }

    private StoreFrontServer(InputStream data, String header, String apiKey) throws IOException {
        _applications = new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("applications");
        _header = header;
        _apiKey = apiKey;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    /** The address to give the app: StitchConfig's endpoints.stitch. */
    public String getUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        if (!_apiKey.equals(exchange.getRequestHeaders().getFirst(_header))) {
            status = 401;
            answer = error("missing or wrong API key");
        } else {
            answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
            if (answer == null) {
                status = 404;
                answer = error("not found: " + exchange.getRequestURI().getPath());
            }
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * application[/{appId}/store_front[/{id}[/locale[/{locale}/widget[/{widgetId}]]]]], or null
     * when there is no such thing.
     */
    private JsonElement answer(String method, String path) {
        List<String> parts = Arrays.asList(path.replaceAll("^/+|/+$", "").split("/"));
        if (!method.equals("GET") || !parts.get(0).equals("application")) {
            return null;
        }
        if (parts.size() == 1) {
            JsonArray applications = new JsonArray();
            _applications.forEach(app -> applications.add(only(app.getAsJsonObject(), "id", "name")));
            return applications;
        }
        JsonObject application = find(_applications, "id", parts.get(1));
        if (application == null || parts.size() < 3 || !parts.get(2).equals("store_front")) {
            return null;
        }
        JsonArray storeFronts = application.getAsJsonArray("storeFronts");
        if (parts.size() == 3) {
            JsonArray list = new JsonArray();
            storeFronts.forEach(front -> list.add(storeFront(front.getAsJsonObject())));
            return list;
        }
        JsonObject storeFront = find(storeFronts, "id", parts.get(3));
        if (storeFront == null || parts.size() == 4) {
            return storeFront == null ? null : storeFront(storeFront);
        }
        if (!parts.get(4).equals("locale")) {
            return null;
        }
        JsonArray locales = storeFront.getAsJsonArray("locales");
        if (parts.size() == 5) {
            JsonArray list = new JsonArray();
            locales.forEach(locale -> list.add(only(locale.getAsJsonObject(), "id", "locale", "isDefault", "displayName")));
            return list;
        }
        JsonObject locale = find(locales, "locale", parts.get(5));
        if (locale == null || parts.size() < 7 || !parts.get(6).equals("widget")) {
            return null;
        }
        JsonArray widgets = widgets(locale);
        if (parts.size() == 7) {
            return widgets;
        }
        // One widget is still answered as a list.
        JsonObject widget = find(widgets, "id", parts.get(7));
        JsonArray one = new JsonArray();
        one.add(widget);
        return widget == null || parts.size() > 8 ? null : one;
    }

    private static JsonObject storeFront(JsonObject storeFront) {
        return only(storeFront, "id", "name", "account_id");
    }

    /**
     * The widgets of a localized store front, each with its place and the id of that localized
     * store front.
     */
    private static JsonArray widgets(JsonObject locale) {
        JsonArray widgets = new JsonArray();
        JsonArray given = locale.getAsJsonArray("widgets");
        for (int index = 0; index < given.size(); index++) {
            JsonObject widget = given.get(index).getAsJsonObject().deepCopy();
            widget.addProperty("index", index);
            widget.add("localized_store_front_id", locale.get("id"));
            widgets.add(widget);
        }
        return widgets;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonElement field = element.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject only(JsonObject object, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (object.has(key)) {
                copy.add(key, object.get(key));
            }
        }
        return copy;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
