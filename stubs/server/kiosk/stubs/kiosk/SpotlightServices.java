// Stand-in for the kiosk server's category content service that spotlight cards use: the issues
// (ids) of a category's titles, newest first, computed from the catalogue of store-data.json.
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
import java.util.List;
import java.util.Map;

class SpotlightServices implements KioskServer.Services {

    private final JsonObject _catalogue;

    SpotlightServices() throws IOException {
        try (InputStream data = SpotlightServices.class.getResourceAsStream("/store-data.json")) {
            _catalogue = new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Override
    public JsonObject answer(String service, String uid, JsonObject data) {
        if (!service.equals("category/getIssues")) {
            return null;
        }
        JsonObject category = _catalogue.getAsJsonObject("categories").getAsJsonObject(KioskServer.string(data, "id"));
        if (category == null) {
            return KioskServer.error(KioskServer.BAD_PARAMETER, "no such category");
        }
        List<String> titles = new ArrayList<>();
        category.getAsJsonArray("titles").forEach(title -> titles.add(title.getAsString()));
        JsonObject issues = _catalogue.getAsJsonObject("issues");
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, JsonElement> issue : issues.entrySet()) {
            if (titles.contains(KioskServer.string(issue.getValue().getAsJsonObject(), "title"))) {
                ids.add(issue.getKey());
            }
        }
        ids.sort(Comparator.comparing((String id) -> KioskServer.string(issues.getAsJsonObject(id), "publicationDate")).reversed());
        int limit = data.has("limit") ? data.get("limit").getAsInt() : ids.size();
        JsonArray items = new JsonArray();
        for (String id : ids.subList(0, Math.min(limit, ids.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("issues", items);
        return answer;
    }
}
