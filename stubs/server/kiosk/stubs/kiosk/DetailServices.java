// Stand-in for the kiosk server's services of a title's or a category's detail: the issues (ids)
// of a title newest first, the titles and the sub-categories of a category, computed from the
// catalogue of store-data.json (the items as the store serves them).
package stubs.kiosk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

class DetailServices implements KioskServer.Services {

    private final StoreServices _store;

    DetailServices(KioskServer server) throws IOException {
        _store = new StoreServices(server);
    }

    @Override
    public JsonObject answer(String service, String uid, JsonObject data) {
        String id = KioskServer.string(data, "id");
        switch (service) {
            case "title/getIssues":
                if (!_store._data.getAsJsonObject("titles").has(id)) {
                    return KioskServer.error(KioskServer.BAD_PARAMETER, "no such title");
                }
                List<String> ids = _store.issuesOfTitle(id);
                JsonArray issues = new JsonArray();
                for (String issueId : ids.subList(0, Math.min(ids.size(), data.get("limit").getAsInt()))) {
                    JsonObject issue = new JsonObject();
                    issue.addProperty("id", issueId);
                    issues.add(issue);
                }
                return list("issues", issues);
            case "category/getTitles":
                return content(uid, id, "titles", "title/getByBundleId", "titles");
            case "category/getSubCategories":
                return content(uid, id, "subCategories", "category/get", "categories");
            default:
                return null;
        }
    }

    /** The items (as the store's service gives them) named in a list of the category. */
    private JsonObject content(String uid, String categoryId, String field, String itemService, String listKey) {
        JsonObject category = _store._data.getAsJsonObject("categories").getAsJsonObject(categoryId);
        if (category == null) {
            return KioskServer.error(KioskServer.BAD_PARAMETER, "no such category");
        }
        JsonArray items = new JsonArray();
        if (category.has(field)) {
            for (JsonElement id : category.getAsJsonArray(field)) {
                JsonObject request = new JsonObject();
                request.addProperty("id", id.getAsString());
                items.add(_store.answer(itemService, uid, request).getAsJsonObject("item"));
            }
        }
        return list(listKey, items);
    }

    private static JsonObject list(String key, JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.add(key, items);
        return answer;
    }
}
