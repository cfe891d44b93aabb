// Stand-in for the kiosk server's purchase services: the store products that sell an issue or a
// title's subscriptions, and the check of a store receipt before it gives the rights it pays for.
// Products and receipts already used (by other devices) come from purchase-data.json; a receipt is
// Google Play's JSON receipt with its signature, checked for its product and its purchase token,
// which gives rights to one device only. The receipts used here are kept in memory only.
package stubs.kiosk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class PurchaseServices implements KioskServer.Services {

    // Server error codes (the app's ConnectionErrorType values)
    static final int ADD_ISSUE_NO_PRODUCT_FOUND = 306;
    static final int MANIFEST_MISMATCH = 401;
    static final int RECEIPT_ALREADY_USED = 403;

    private final KioskServer _server;
    /** Products by their store id: type (issue, subscription), itemId (issue or title), name, price. */
    private final JsonObject _products;
    /** Device uid that used each receipt, by purchase token. */
    private final Map<String, String> _receiptUsers = new HashMap<>();

    PurchaseServices(KioskServer server) throws IOException {
        _server = server;
        try (InputStream data = PurchaseServices.class.getResourceAsStream("/purchase-data.json")) {
            JsonObject root = new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
            _products = root.getAsJsonObject("products");
            root.getAsJsonObject("usedReceipts").entrySet().forEach(e -> _receiptUsers.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    @Override
    public JsonObject answer(String service, String uid, JsonObject data) {
        switch (service) {
            case "purchase/getProducts":
                return products(KioskServer.string(data, "itemId"));
            case "purchase/validateReceipt":
                return validateReceipt(uid, data);
            default:
                return null;
        }
    }

    private JsonObject products(String itemId) {
        JsonArray products = new JsonArray();
        _products.entrySet().forEach(e -> {
            JsonObject product = e.getValue().getAsJsonObject();
            if (KioskServer.string(product, "itemId").equals(itemId)) {
                JsonObject answer = product.deepCopy();
                answer.addProperty("productId", e.getKey());
                products.add(answer);
            }
        });
        JsonObject answer = new JsonObject();
        answer.add("products", products);
        return answer;
    }

    private JsonObject validateReceipt(String uid, JsonObject data) {
        JsonObject receipt;
        try {
            receipt = new JsonParser().parse(KioskServer.string(data, "receipt")).getAsJsonObject();
        } catch (RuntimeException e) {
            return KioskServer.error(KioskServer.MALFORMED_DATA, "receipt is not JSON");
        }
        String productId = KioskServer.string(receipt, "productId");
        String token = KioskServer.string(receipt, "purchaseToken");
        if (KioskServer.string(data, "signature").isEmpty() || token.isEmpty()
                || !productId.equals(KioskServer.string(data, "productId"))) {
            return KioskServer.error(MANIFEST_MISMATCH, "receipt does not match its signature or product");
        }
        JsonObject product = _products.getAsJsonObject(productId);
        if (product == null) {
            return KioskServer.error(ADD_ISSUE_NO_PRODUCT_FOUND, "no product " + productId);
        }
        String user = _receiptUsers.putIfAbsent(token, uid);
        if (user != null && !user.equals(uid)) {
            return KioskServer.error(RECEIPT_ALREADY_USED, "receipt already used");
        }
        String itemId = KioskServer.string(product, "itemId");
        if (KioskServer.string(product, "type").equals("subscription")) {
            _server.grantTitle(uid, itemId);
        } else {
            _server.grant(uid, itemId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("itemId", itemId);
        return answer;
    }
}
