// Stand-in for the kiosk server's account services: log-in (link of the device to an account),
// log-in through the SAML identity provider (its return address "/core/saml" shows the provider's
// answer in a <pre>, then "linkSaml" checks the answer and links the account it names), log-out,
// account creation and password reset. The accounts come from account-data.json; accounts made
// and links are kept in memory. A linked account's rights join the device's.
package stubs.kiosk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * KioskServer hands each "pattern/service" call to answer, which gives null for a service outside
 * this group so that the next group is tried. Log-in, creation and reset first trim and lower-case
 * the mail, so accounts are found only under lower-case keys. A log-in, by password or by SAML,
 * stores one mail per device uid in _links; unlink clears it, a later log-in replaces it, and
 * addRights reads it when KioskServer builds the device's rights. Created accounts go into the
 * same object as the file's, and every log-in answers the SHA-256 hex of the mail.
 */
class AccountServices implements KioskServer.Services {

    // Server error codes (the app's ConnectionErrorType values)
    static final int MISSING_FIELDS = 103;
    static final int INVALID_LOGIN = 203;
    static final int INVALID_PASSWORD = 204;
    static final int LOGIN_ALREADY_USED = 205;
    static final int USER_NOT_FOUND = 212;

    private static final String SAML_SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";

    private final JsonObject _accounts;
    /** The identity provider whose answers are trusted, null when the application has none. */
    private final String _identityProviderEntityId;
    /** Linked account (mail) per device uid. */
    private final Map<String, String> _links = new HashMap<>();

    AccountServices(KioskServer server, JsonObject identityProvider) throws IOException {
        try (InputStream data = AccountServices.class.getResourceAsStream("/account-data.json")) {
            _accounts = new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("accounts");
        }
        _identityProviderEntityId = identityProvider != null ? KioskServer.string(identityProvider, "entityId") : null;
        server.httpServer().createContext("/core/saml", this::samlReturn);
    }

    @Override
    public JsonObject answer(String service, String uid, JsonObject data) {
        switch (service) {
            case "account/link":
                return link(uid, KioskServer.string(data, "login").trim().toLowerCase(), KioskServer.string(data, "password"));
            case "account/linkSaml":
                return linkSaml(uid, KioskServer.string(data, "samlResponse"));
            case "account/unlink":
                _links.remove(uid);
                return new JsonObject();
            case "account/create":
                return create(KioskServer.string(data, "mail").trim().toLowerCase(), KioskServer.string(data, "password"), data.getAsJsonObject("parameters"));
            case "account/resetPassword":
                return resetPassword(KioskServer.string(data, "mail").trim().toLowerCase());
            default:
                return null;
        }
    }

    @Override
    public void addRights(String uid, Set<String> issueIds, Set<String> titleIds) {
        String mail = _links.get(uid);
        if (mail != null) {
            JsonObject account = _accounts.getAsJsonObject(mail);
            account.getAsJsonArray("issueIds").forEach(id -> issueIds.add(id.getAsString()));
            account.getAsJsonArray("titleIds").forEach(id -> titleIds.add(id.getAsString()));
        }
    }

    private JsonObject link(String uid, String mail, String password) {
        if (mail.isEmpty() || password.isEmpty()) {
            return KioskServer.error(MISSING_FIELDS, "login and password are needed");
        }
        JsonObject account = _accounts.getAsJsonObject(mail);
        if (account == null) {
            return KioskServer.error(USER_NOT_FOUND, "no account " + mail);
        }
        if (!account.has("password") || !KioskServer.string(account, "password").equals(password)) {
            return KioskServer.error(INVALID_PASSWORD, "wrong password");
        }
        return linked(uid, mail);
    }

    /**
     * Links the account named by the identity provider's answer (Base64 of a samlp:Response),
     * made on first use.
     */
    private JsonObject linkSaml(String uid, String samlResponse) {
        String response;
        try {
            response = new String(Base64.getDecoder().decode(samlResponse), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return KioskServer.error(KioskServer.MALFORMED_DATA, "SAML response is not Base64");
        }
        // Only the Issuer text and, below, a Success status value are checked. A SAML 2.0 service
        // provider must also verify the assertion's signature and its recipient, expiry and
        // InResponseTo, and this stub does none of these.
        if (_identityProviderEntityId == null || !_identityProviderEntityId.equals(element(response, "Issuer"))) {
            return KioskServer.error(INVALID_LOGIN, "SAML response of an unknown identity provider");
        }
        String mail = element(response, "NameID");
        if (!response.contains("Value=\"" + SAML_SUCCESS + "\"") || mail == null) {
            return KioskServer.error(INVALID_LOGIN, "the identity provider did not log the user in");
        }
        mail = mail.trim().toLowerCase();
        if (!_accounts.has(mail)) {
            _accounts.add(mail, newAccount(null, null));
        }
        return linked(uid, mail);
    }

    private JsonObject linked(String uid, String mail) {
        _links.put(uid, mail);
        JsonObject answer = new JsonObject();
        answer.addProperty("cryptedMail", crypt(mail));
        return answer;
    }

    private JsonObject create(String mail, String password, JsonObject parameters) {
        if (mail.isEmpty() || password.isEmpty()) {
            return KioskServer.error(MISSING_FIELDS, "mail and password are needed");
        }
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return KioskServer.error(INVALID_LOGIN, "not a mail address");
        }
        if (_accounts.has(mail)) {
            return KioskServer.error(LOGIN_ALREADY_USED, "account exists");
        }
        _accounts.add(mail, newAccount(password, parameters));
        return new JsonObject();
    }

    private JsonObject resetPassword(String mail) {
        if (mail.isEmpty()) {
            return KioskServer.error(MISSING_FIELDS, "mail is needed");
        }
        if (!_accounts.has(mail)) {
            return KioskServer.error(USER_NOT_FOUND, "no account " + mail);
        }
        // The stand-in sends no mail: the account is known, so the mail would go.
        return new JsonObject();
    }

    private static JsonObject newAccount(String password, JsonObject informations) {
        JsonObject account = new JsonObject();
        if (password != null) {
            account.addProperty("password", password);
        }
        account.add("issueIds", new JsonArray());
        account.add("titleIds", new JsonArray());
        if (informations != null) {
            account.add("informations", informations);
        }
        return account;
    }

    /** The return address of the SAML log-in: shows the provider's answer (form field SAMLResponse). */
    private void samlReturn(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String samlResponse = "";
        for (String field : body.toString(StandardCharsets.UTF_8.name()).split("&")) {
            if (field.startsWith("SAMLResponse=")) {
                samlResponse = URLDecoder.decode(field.substring("SAMLResponse=".length()), StandardCharsets.UTF_8.name());
            }
        }
        byte[] page = ("<html><body><p>Logging in</p><pre>" + samlResponse.replace("&", "&amp;").replace("<", "&lt;") + "</pre></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    /** The text of the first element of this local name (any prefix), or null. */
    private static String element(String xml, String localName) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + localName + "\\b[^>]*>([^<]*)</(?:\\w+:)?" + localName + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The mail as the server hands it out: SHA-256, in hexadecimal. */
    private static String crypt(String mail) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(mail.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
