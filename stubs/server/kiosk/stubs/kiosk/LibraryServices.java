// Stand-in for the library part of the kiosk server: the user's purchases (titles with purchases,
// purchased issues of titles page by page, newest first), issues and titles by lists of ids, and
// the per-user data ("remote user data", e.g. the reading history) kept per user and type. The
// purchases of library-data.json are granted to their users at start; the catalogue items are the
// store's (store-data.json); the user data is kept in memory only.
package stubs.kiosk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LibraryServices implements KioskServer.Services {

    private final KioskServer _server;
    /** Builds the catalogue's items as the store serves them. */
    private final StoreServices _store;
    private final JsonObject _catalogue;
    /** The user data: per user, per type, the entries by key. */
    private final Map<String, Map<String, Map<String, JsonObject>>> _userData = new HashMap<>();

    LibraryServices(KioskServer server) throws IOException {
        _server = server;
        _store = new StoreServices(server);
        _catalogue = read("/store-data.json");
        JsonObject purchases = read("/library-data.json").getAsJsonObject("purchases");
        for (Map.Entry<String, JsonElement> user : purchases.entrySet()) {
            for (JsonElement issueId : user.getValue().getAsJsonArray()) {
                server.grant(user.getKey(), issueId.getAsString());
            }
        }
    }

    private static JsonObject read(String resource) throws IOException {
        try (InputStream data = LibraryServices.class.getResourceAsStream(resource)) {
            return new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Override
    public JsonObject answer(String service, String uid, JsonObject data) {
        switch (service) {
            case "title/getWithPurchases":
                return page("titles", titlesWithPurchases(uid), data);
            case "title/getByBundleIds":
                return page("titles", titles(uid, strings(data, "ids"), data.has("withPurchasesOnly") && data.get("withPurchasesOnly").getAsBoolean()), data);
            case "issue/getPurchased":
                return page("issues", purchasedIssues(uid, strings(data, "titleIds"), !data.has("ascending") || !data.get("ascending").getAsBoolean()), data);
            case "issue/getByIds":
                return list("issues", items("issue/get", uid, strings(data, "ids")));
            case "remoteUserData/getAll":
                return userData(uid, data);
            case "remoteUserData/get":
                return userDataByKeys(uid, data);
            case "remoteUserData/add":
                return addUserData(uid, data);
            case "remoteUserData/remove":
                return removeUserData(uid, data);
            default:
                return null;
        }
    }

    /** The issues the user holds: bought one by one, or of a title the user holds. */
    private List<JsonObject> acquiredIssues(String uid) {
        JsonObject rights = _server.rights(uid);
        Set<String> ids = new LinkedHashSet<>(strings(rights, "issueIds"));
        Set<String> titleIds = new LinkedHashSet<>(strings(rights, "titleIds"));
        for (Map.Entry<String, JsonElement> issue : _catalogue.getAsJsonObject("issues").entrySet()) {
            if (titleIds.contains(KioskServer.string(issue.getValue().getAsJsonObject(), "title"))) {
                ids.add(issue.getKey());
            }
        }
        return items("issue/get", uid, new ArrayList<>(ids));
    }

    /** The titles of the user's issues. */
    private List<JsonObject> titlesWithPurchases(String uid) {
        Set<String> titleIds = new LinkedHashSet<>();
        for (JsonObject issue : acquiredIssues(uid)) {
            titleIds.add(KioskServer.string(issue, "titleBundleId"));
        }
        return items("title/getByBundleId", uid, new ArrayList<>(titleIds));
    }

    /** The titles of the ids, or only those of them of which the user holds issues. */
    private List<JsonObject> titles(String uid, List<String> ids, boolean withPurchasesOnly) {
        if (withPurchasesOnly) {
            Set<String> purchased = new LinkedHashSet<>();
            titlesWithPurchases(uid).forEach(title -> purchased.add(KioskServer.string(title, "id")));
            ids.retainAll(purchased);
        }
        return items("title/getByBundleId", uid, ids);
    }

    /** The user's issues of the titles (all titles when none is given), by publication date. */
    private List<JsonObject> purchasedIssues(String uid, List<String> titleIds, boolean newestFirst) {
        List<JsonObject> issues = new ArrayList<>();
        for (JsonObject issue : acquiredIssues(uid)) {
            if (titleIds.isEmpty() || titleIds.contains(KioskServer.string(issue, "titleBundleId"))) {
                issues.add(issue);
            }
        }
        Comparator<JsonObject> byDate = Comparator.comparing(issue -> KioskServer.string(issue, "publicationDate"));
        issues.sort(newestFirst ? byDate.reversed() : byDate);
        return issues;
    }

    /** The catalogue items of the ids as the store serves them, unknown ids left out. */
    private List<JsonObject> items(String service, String uid, List<String> ids) {
        List<JsonObject> items = new ArrayList<>();
        for (String id : ids) {
            JsonObject request = new JsonObject();
            request.addProperty("id", id);
            JsonObject answer = _store.answer(service, uid, request);
            if (answer != null && answer.has("item")) {
                items.add(answer.getAsJsonObject("item"));
            }
        }
        return items;
    }

    // user data, answered under the "issues" key whatever its type

    private Map<String, JsonObject> entries(String uid, JsonObject data) {
        return _userData.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(KioskServer.string(data, "type"), k -> new LinkedHashMap<>());
    }

    /** All the entries of the type, latest first, page by page, or only those written after "since". */
    private JsonObject userData(String uid, JsonObject data) {
        List<JsonObject> entries = new ArrayList<>();
        long since = data.has("since") ? data.get("since").getAsLong() : Long.MIN_VALUE;
        for (JsonObject entry : entries(uid, data).values()) {
            if (entry.get("date").getAsLong() > since) {
                entries.add(entry);
            }
        }
        entries.sort(Comparator.comparing((JsonObject entry) -> entry.get("date").getAsLong()).reversed());
        return page("issues", entries, data);
    }

    private JsonObject userDataByKeys(String uid, JsonObject data) {
        List<JsonObject> entries = new ArrayList<>();
        Map<String, JsonObject> stored = entries(uid, data);
        for (String key : strings(data, "keys")) {
            if (stored.containsKey(key)) {
                entries.add(stored.get(key));
            }
        }
        return list("issues", entries);
    }

    private JsonObject addUserData(String uid, JsonObject data) {
        if (!data.has("dataForKey") || !data.get("dataForKey").isJsonArray()) {
            return KioskServer.error(KioskServer.BAD_PARAMETER, "no dataForKey");
        }
        Map<String, JsonObject> stored = entries(uid, data);
        for (JsonElement entry : data.getAsJsonArray("dataForKey")) {
            JsonObject object = entry.getAsJsonObject();
            stored.put(KioskServer.string(object, "key"), object);
        }
        return new JsonObject();
    }

    private JsonObject removeUserData(String uid, JsonObject data) {
        entries(uid, data).keySet().removeAll(strings(data, "keys"));
        return new JsonObject();
    }

    // answers

    /** One page of the list ("limit", "offset"; the whole list without a limit), with "moreToLoad". */
    private static JsonObject page(String key, List<JsonObject> all, JsonObject data) {
        int offset = data.has("offset") ? Math.max(0, data.get("offset").getAsInt()) : 0;
        int limit = data.has("limit") && data.get("limit").getAsInt() > 0 ? data.get("limit").getAsInt() : Integer.MAX_VALUE;
        int end = (int) Math.min(all.size(), (long) offset + limit);
        JsonObject answer = list(key, offset < end ? all.subList(offset, end) : new ArrayList<>());
        answer.addProperty("moreToLoad", end < all.size());
        return answer;
    }

    private static JsonObject list(String key, List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject answer = new JsonObject();
        answer.add(key, array);
        return answer;
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> strings = new ArrayList<>();
        if (object.has(key) && object.get(key).isJsonArray()) {
            for (JsonElement element : object.getAsJsonArray(key)) {
                strings.add(element.getAsString());
            }
        }
        return strings;
    }
}
