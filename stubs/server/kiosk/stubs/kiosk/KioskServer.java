// Stand-in for the kiosk server: the "CC" core server the app connects to at start (certificate,
// session, device registration, user rights, vouchers). It listens on a free localhost port and
// answers from kiosk-data.json (application, device rights, vouchers); the state it changes
// (sessions, redeemed vouchers) is kept in memory only.
package stubs.kiosk;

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
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class KioskServer {

    // Server error codes (the app's ConnectionErrorType values)
    static final int NO_SESSION = 3;
    static final int BAD_PARAMETER = 5;
    static final int BAD_MARKET_PLACE = -6;
    static final int BAD_APPLICATION = 6;
    static final int MALFORMED_DATA = 105;
    static final int NO_APP_FOUND = 303;
    static final int VOUCHER_ALREADY_USED = 601;
    static final int BAD_VOUCHER_CODE = 602;
    static final int VOUCHER_WRONG_APPLICATION = 604;
    static final int MALFORMED_VOUCHER = 605;

    /** Markets the server knows (the app's "deviceId"): Google Play, Amazon. */
    private static final Set<Integer> MARKETS = new HashSet<>(java.util.Arrays.asList(1, 2));

    private final HttpServer _server;
    private final JsonObject _application;
    private final JsonObject _devices;
    private final JsonObject _vouchers;
    private final Set<String> _tokens = new HashSet<>();
    /** Issues granted by vouchers, per device uid. */
    private final Map<String, Set<String>> _grantedIssues = new HashMap<>();
    /** Titles granted by subscriptions, per device uid. */
    private final Map<String, Set<String>> _grantedTitles = new HashMap<>();
    /** Services of the other areas (store, library, account...), each in its own file with its own data. */
    private final java.util.List<Services> _services = new java.util.ArrayList<>();
    private final ContentServices _content;

    /** A group of services beside the core ones. */
    interface Services {
        /** The answer to "pattern/service" for the device uid, or null when the service is not one of this group. */
        JsonObject answer(String service, String uid, JsonObject data);

        /** Adds the rights that this group gives the device uid (a linked account's...). */
        default void addRights(String uid, Set<String> issueIds, Set<String> titleIds) {
        }
    }

    /**
     * Starts the server on a free localhost port with the data file from the classpath.
     */
    public static KioskServer start() throws IOException {
        try (InputStream data = KioskServer.class.getResourceAsStream("/kiosk-data.json")) {
            return new KioskServer(data);
        }
    }

    KioskServer(InputStream data) throws IOException {
        JsonObject root = new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
        _application = root.getAsJsonObject("application");
        _devices = root.getAsJsonObject("devices");
        _vouchers = root.getAsJsonObject("vouchers");
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", this::handle);
        _server.start();
        // one line per group of services
        _services.add(new AccountServices(this, _application.getAsJsonObject("identityProvider")));
        _services.add(new StoreServices(this));
        _services.add(new PurchaseServices(this));
        _services.add(new SpotlightServices());
        _services.add(new LibraryServices(this));
        _services.add(new DetailServices(this));
        _content = new ContentServices(this);
    }

    /** The HTTP server, for services that answer on a path of their own (content files...). */
    HttpServer httpServer() {
        return _server;
    }

    /** The address to give the app (ConnectionGlobals.setServerUrl). */
    public String getUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    /** The Range header of each GET of an issue's content, null for a whole archive. */
    public java.util.List<String> contentRanges() {
        return _content._ranges;
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try (InputStream body = exchange.getRequestBody()) {
            JsonObject envelope = new JsonParser().parse(new InputStreamReader(body, StandardCharsets.UTF_8)).getAsJsonObject();
            answer = answer(envelope);
        } catch (RuntimeException e) {
            answer = error(MALFORMED_DATA, "malformed request: " + e.getMessage());
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(JsonObject envelope) {
        String service = string(envelope, "pattern") + "/" + string(envelope, "service");
        if (!envelope.has("deviceId") || !MARKETS.contains(envelope.get("deviceId").getAsInt())) {
            return error(BAD_MARKET_PLACE, "unknown market");
        }
        if (service.equals("application/getCertificate")) {
            return certificate(string(envelope, "appCertificate"));
        }
        if (!string(_application, "bundleId").equals(string(envelope, "appCertificate"))) {
            return error(BAD_APPLICATION, "unknown application");
        }
        JsonObject data = decode(string(envelope, "data"));
        if (data == null) {
            return error(MALFORMED_DATA, "data is not encoded JSON");
        }
        String uid = string(data, "uid");
        if (service.equals("session/open")) {
            String token = UUID.randomUUID().toString();
            _tokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            return answer;
        }
        if (!_tokens.contains(string(data, "token"))) {
            return error(NO_SESSION, "no session");
        }
        switch (service) {
            case "device/register":
                return uid.isEmpty() ? error(MALFORMED_DATA, "no device uid") : new JsonObject();
            case "account/getUserRights":
                return rights(uid);
            case "voucher/use":
                return useVoucher(uid, string(data, "voucherCode"));
            default:
                for (Services services : _services) {
                    JsonObject answer = services.answer(service, uid, data);
                    if (answer != null) {
                        return answer;
                    }
                }
                return error(BAD_PARAMETER, "unknown service " + service);
        }
    }

    private JsonObject certificate(String packageName) {
        if (!string(_application, "packageName").equals(packageName)) {
            return error(NO_APP_FOUND, "no application " + packageName);
        }
        JsonObject details = new JsonObject();
        details.addProperty("bundleId", string(_application, "bundleId"));
        details.addProperty("licenceType", string(_application, "licenceType"));
        JsonArray applicationDetailInfo = new JsonArray();
        applicationDetailInfo.add(details);

        JsonObject answer = new JsonObject();
        answer.addProperty("coreUrl", getUrl() + "core");
        answer.add("applicationDetailInfo", applicationDetailInfo);
        answer.add("socialSharing", _application.get("socialSharing"));
        if (_application.has("identityProvider")) {
            answer.add("identityProvider", _application.get("identityProvider"));
        }
        return answer;
    }

    JsonObject rights(String uid) {
        Set<String> issueIds = new LinkedHashSet<>();
        Set<String> titleIds = new LinkedHashSet<>();
        JsonObject device = _devices.getAsJsonObject(uid);
        if (device != null) {
            device.getAsJsonArray("issueIds").forEach(id -> issueIds.add(id.getAsString()));
            device.getAsJsonArray("titleIds").forEach(id -> titleIds.add(id.getAsString()));
        }
        issueIds.addAll(_grantedIssues.getOrDefault(uid, new HashSet<>()));
        titleIds.addAll(_grantedTitles.getOrDefault(uid, new HashSet<>()));
        for (Services services : _services) {
            services.addRights(uid, issueIds, titleIds);
        }
        JsonObject answer = new JsonObject();
        answer.add("issueIds", new Gson().toJsonTree(issueIds));
        answer.add("titleIds", new Gson().toJsonTree(titleIds));
        return answer;
    }

    private JsonObject useVoucher(String uid, String code) {
        if (code.trim().isEmpty()) {
            return error(MALFORMED_VOUCHER, "no voucher code");
        }
        JsonObject voucher = _vouchers.getAsJsonObject(code.trim());
        if (voucher == null) {
            return error(BAD_VOUCHER_CODE, "unknown voucher");
        }
        if (!string(_application, "bundleId").equals(string(voucher, "application"))) {
            return error(VOUCHER_WRONG_APPLICATION, "voucher of another application");
        }
        if (voucher.get("used").getAsBoolean()) {
            return error(VOUCHER_ALREADY_USED, "voucher already used");
        }
        voucher.addProperty("used", true);
        grant(uid, string(voucher, "issueId"));
        JsonObject answer = new JsonObject();
        answer.addProperty("issueId", string(voucher, "issueId"));
        return answer;
    }

    /** Adds an issue to the device's rights (voucher, purchase). */
    synchronized void grant(String uid, String issueId) {
        _grantedIssues.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(issueId);
    }

    /** Adds a title to the device's rights (subscription). */
    synchronized void grantTitle(String uid, String titleId) {
        _grantedTitles.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(titleId);
    }

    /** The "data" field: Base64 of the UTF-8 JSON text. */
    private static JsonObject decode(String data) {
        try {
            JsonElement element = new JsonParser().parse(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorMessage", message);
        return answer;
    }
}
