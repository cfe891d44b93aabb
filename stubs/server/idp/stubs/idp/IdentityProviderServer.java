// Stand-in for the SAML identity provider that the kiosk's SAML log-in opens in its web view. It
// listens on a free localhost port: GET /sso?SAMLRequest=... shows a log-in form; the form posts
// the typed user name and password back to /sso, which, for a user of idp-data.json with that
// password, answers a page that posts the SAML response (Base64 of a samlp:Response naming the
// user's mail, issued by the provider's entity id) to the request's return address
// (AssertionConsumerServiceURL); otherwise the form again, with an error.
package stubs.idp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * handle parses a GET's query or a POST's form body; only a POST naming a key of users with an
 * equal password reaches postBack, and every other request gets the form again, always with status
 * 200.
 */
public class IdentityProviderServer {

    private final HttpServer _server;
    private final String _entityId;
    private final JsonObject _users;

    public static IdentityProviderServer start() throws IOException {
        try (InputStream data = IdentityProviderServer.class.getResourceAsStream("/idp-data.json")) {
            return new IdentityProviderServer(data);
        }
    }

    private IdentityProviderServer(InputStream data) throws IOException {
        JsonObject root = new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
        _entityId = root.get("entityId").getAsString();
        _users = root.getAsJsonObject("users");
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/sso", this::handle);
        _server.start();
    }

    /** The log-in address to give the app (SamlConnectionController.setIdentityProviderUrl). */
    public String getUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/sso";
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields;
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            fields = parse(body.toString(StandardCharsets.UTF_8.name()));
        } else {
            fields = parse(exchange.getRequestURI().getRawQuery());
        }
        String samlRequest = fields.getOrDefault("SAMLRequest", "");
        String page;
        if (!"POST".equals(exchange.getRequestMethod())) {
            page = form(samlRequest, "");
        } else {
            JsonObject user = _users.getAsJsonObject(fields.getOrDefault("username", ""));
            if (user != null && user.get("password").getAsString().equals(fields.get("password"))) {
                page = postBack(samlRequest, user.get("mail").getAsString());
            } else {
                page = form(samlRequest, "<p>Wrong user name or password.</p>");
            }
        }
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String form(String samlRequest, String error) {
        return "<html><body><h1>Identity provider</h1>" + error
                + "<form method=\"post\" action=\"/sso\">"
                + "<input type=\"hidden\" name=\"SAMLRequest\" value=\"" + samlRequest + "\"/>"
                + "<input type=\"text\" name=\"username\"/>"
                + "<input type=\"password\" name=\"password\"/>"
                + "<input type=\"submit\" value=\"Log in\"/>"
                + "</form></body></html>";
    }

    /** The page that posts the SAML response of the logged-in user to the request's return address. */
    private String postBack(String samlRequest, String mail) {
        // The request is only Base64-decoded, while the SAML 2.0 HTTP-Redirect binding deflates it
        // before encoding, so only an uncompressed request is read here.
        String request = new String(Base64.getDecoder().decode(samlRequest), StandardCharsets.UTF_8);
        // Neither the response nor its assertion has the ID and IssueInstant that SAML 2.0
        // requires, and the assertion is unsigned, though the Web Browser SSO profile requires it
        // to be signed over the POST binding.
        String response = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
                + " InResponseTo=\"" + attribute(request, "ID") + "\" Version=\"2.0\">"
                + "<saml:Issuer>" + _entityId + "</saml:Issuer>"
                + "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
                + "<saml:Assertion><saml:Issuer>" + _entityId + "</saml:Issuer>"
                + "<saml:Subject><saml:NameID>" + mail + "</saml:NameID></saml:Subject></saml:Assertion>"
                + "</samlp:Response>";
        return "<html><body onload=\"document.forms[0].submit()\">"
                + "<form method=\"post\" action=\"" + attribute(request, "AssertionConsumerServiceURL") + "\">"
                + "<input type=\"hidden\" name=\"SAMLResponse\" value=\""
                + Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8)) + "\"/>"
                + "</form></body></html>";
    }

    private static String attribute(String xml, String name) {
        Matcher matcher = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(xml);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }
}
