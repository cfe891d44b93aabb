// Stand-in for the store part of the kiosk server: store fronts ("stitches") in each of their
// languages with their widgets, the featured items of their pagers, and the catalogue's issues,
// titles and categories, all computed from store-data.json (texts in the asked language, lists of
// issues of a title newest first, covers of the latest issues, rights of the device).
package stubs.kiosk;

import com.google.gson.Gson;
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
import java.util.List;
import java.util.Map;

class StoreServices implements KioskServer.Services {

    private final KioskServer _server;
    final JsonObject _data;

    StoreServices(KioskServer server) throws IOException {
        _server = server;
        try (InputStream data = StoreServices.class.getResourceAsStream("/store-data.json")) {
            _data = new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Override
    public JsonObject answer(String service, String uid, JsonObject data) {
        switch (service) {
            case "stitch/get":
                return storeFront(KioskServer.string(data, "key"), KioskServer.string(data, "locale"));
            case "stitch/getLocalized":
                return localizations(KioskServer.string(data, "key"));
            case "issue/get":
                return item(issue(KioskServer.string(data, "id"), uid));
            case "title/getByBundleId":
                return item(title(KioskServer.string(data, "id")));
            case "category/get":
                return item(category(KioskServer.string(data, "id"), ""));
            default:
                return null;
        }
    }

    /** The store front of the key (the default one for an empty key) in the language, or its default language. */
    private JsonObject storeFront(String key, String locale) {
        if (key.isEmpty()) {
            key = KioskServer.string(_data, "defaultStoreFront");
        }
        JsonObject front = fronts().getAsJsonObject(key);
        if (front == null) {
            return KioskServer.error(KioskServer.BAD_PARAMETER, "no store front " + key);
        }
        if (!locales(front).contains(locale)) {
            locale = KioskServer.string(front, "defaultLocale");
        }
        JsonObject stitch = header(key, front, locale);
        JsonArray widgets = new JsonArray();
        for (JsonElement element : front.getAsJsonArray("widgets")) {
            widgets.add(widget(element.getAsJsonObject().deepCopy(), locale, widgets.size()));
        }
        stitch.add("widgets", widgets);
        JsonObject answer = new JsonObject();
        answer.add("stitch", stitch);
        answer.add("config", new JsonObject());
        return answer;
    }

    /** Every language of the store front of the key, without widgets. */
    private JsonObject localizations(String key) {
        JsonObject front = fronts().getAsJsonObject(key);
        if (front == null) {
            return KioskServer.error(KioskServer.BAD_PARAMETER, "no store front " + key);
        }
        JsonArray stitches = new JsonArray();
        for (String locale : locales(front)) {
            stitches.add(header(key, front, locale));
        }
        JsonObject answer = new JsonObject();
        answer.add("stitches", stitches);
        return answer;
    }

    private JsonObject header(String key, JsonObject front, String locale) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("hasLocalizationsSwitch", front.has("hasLocalizationsSwitch") && front.get("hasLocalizationsSwitch").getAsBoolean());
        JsonObject stitch = new JsonObject();
        stitch.addProperty("key", key);
        stitch.addProperty("locale", locale);
        stitch.addProperty("displayName", localized(front.get("displayName"), locale, front));
        stitch.addProperty("isDefault", locale.equals(KioskServer.string(front, "defaultLocale")));
        stitch.addProperty("metadata", metadata.toString());
        return stitch;
    }

    /** The widget in the language, with the lists it shows worked out from the catalogue. */
    private JsonObject widget(JsonObject widget, String locale, int index) {
        widget.addProperty("index", index);
        if (widget.has("label")) {
            widget.addProperty("label", localized(widget.get("label"), locale, null));
        }
        if (widget.has("parallaxedElement")) {
            JsonObject element = widget.getAsJsonObject("parallaxedElement");
            if (element.get("value").isJsonObject()) {
                element.addProperty("value", localized(element.get("value"), locale, null));
            }
        }
        String type = KioskServer.string(widget, "type");
        String render = KioskServer.string(widget, "render");
        if (!widget.has("references")) {
            if (type.equals("ISSUE") && !render.equals("Card")) {
                // the issues of the title named by the reference, newest first
                List<String> ids = issuesOfTitle(KioskServer.string(widget, "reference"));
                if (widget.has("hasLimit") && widget.get("hasLimit").getAsBoolean()) {
                    ids = ids.subList(0, Math.min(ids.size(), widget.get("limit").getAsInt()));
                }
                widget.add("references", new Gson().toJsonTree(ids));
            } else if (type.equals("CATEGORY") && !render.equals("Banner")) {
                widget.add("references", new Gson().toJsonTree(_data.getAsJsonObject("categories").keySet()));
            }
        }
        if (type.equals("FEATURED_ITEM")) {
            JsonArray items = new JsonArray();
            for (JsonElement id : widget.getAsJsonArray("references")) {
                JsonObject item = _data.getAsJsonObject("featuredItems").getAsJsonObject(id.getAsString()).deepCopy();
                item.addProperty("id", id.getAsString());
                items.add(item);
            }
            widget.add("featuredItems", items);
        }
        return widget;
    }

    private JsonObject issue(String id, String uid) {
        JsonObject issue = _data.getAsJsonObject("issues").getAsJsonObject(id);
        if (issue == null) {
            return null;
        }
        String titleId = KioskServer.string(issue, "title");
        JsonObject rights = _server.rights(uid);
        boolean acquired = rights.getAsJsonArray("issueIds").contains(new Gson().toJsonTree(id))
                || rights.getAsJsonArray("titleIds").contains(new Gson().toJsonTree(titleId));
        JsonObject item = issue.deepCopy();
        item.remove("title");
        item.addProperty("id", id);
        // an issue of no title (a special issue) names none
        if (!titleId.isEmpty()) {
            item.addProperty("titleBundleId", titleId);
            item.addProperty("titleName", KioskServer.string(_data.getAsJsonObject("titles").getAsJsonObject(titleId), "name"));
        }
        item.addProperty("acquired", acquired);
        item.add("coverIds", new Gson().toJsonTree(new String[]{"cover-" + id}));
        item.add("sources", ContentServices.sources(_server, id));
        return item;
    }

    private JsonObject title(String id) {
        JsonObject title = _data.getAsJsonObject("titles").getAsJsonObject(id);
        if (title == null) {
            return null;
        }
        JsonObject item = title.deepCopy();
        item.addProperty("id", id);
        List<String> issues = issuesOfTitle(id);
        item.add("coverIds", new Gson().toJsonTree(issues.isEmpty() ? new ArrayList<String>() : java.util.Collections.singletonList("cover-" + issues.get(0))));
        return item;
    }

    /** A category with the covers of the latest issue of each of its titles. */
    private JsonObject category(String id, String locale) {
        JsonObject category = _data.getAsJsonObject("categories").getAsJsonObject(id);
        if (category == null) {
            return null;
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", localized(category.get("name"), locale, null));
        List<String> imageIds = new ArrayList<>();
        for (JsonElement titleId : category.getAsJsonArray("titles")) {
            List<String> issues = issuesOfTitle(titleId.getAsString());
            if (!issues.isEmpty()) {
                imageIds.add("cover-" + issues.get(0));
            }
        }
        item.add("imageIds", new Gson().toJsonTree(imageIds));
        return item;
    }

    List<String> issuesOfTitle(String titleId) {
        List<String> ids = new ArrayList<>();
        JsonObject issues = _data.getAsJsonObject("issues");
        for (Map.Entry<String, JsonElement> issue : issues.entrySet()) {
            if (titleId.equals(KioskServer.string(issue.getValue().getAsJsonObject(), "title"))) {
                ids.add(issue.getKey());
            }
        }
        ids.sort(Comparator.comparing((String id) -> KioskServer.string(issues.getAsJsonObject(id), "publicationDate")).reversed());
        return ids;
    }

    private JsonObject fronts() {
        return _data.getAsJsonObject("storeFronts");
    }

    /** The languages of a store front: those of its name. */
    private static List<String> locales(JsonObject front) {
        return new ArrayList<>(front.getAsJsonObject("displayName").keySet());
    }

    /** A text, or its translation in the language (else in the front's default language, else the first one). */
    private static String localized(JsonElement text, String locale, JsonObject front) {
        if (!text.isJsonObject()) {
            return text.getAsString();
        }
        JsonObject translations = text.getAsJsonObject();
        if (translations.has(locale)) {
            return translations.get(locale).getAsString();
        }
        if (front != null && translations.has(KioskServer.string(front, "defaultLocale"))) {
            return translations.get(KioskServer.string(front, "defaultLocale")).getAsString();
        }
        return translations.has("en") ? translations.get("en").getAsString() : translations.entrySet().iterator().next().getValue().getAsString();
    }

    private static JsonObject item(JsonObject item) {
        if (item == null) {
            return KioskServer.error(KioskServer.BAD_PARAMETER, "no such item");
        }
        JsonObject answer = new JsonObject();
        answer.add("item", item);
        return answer;
    }
}
