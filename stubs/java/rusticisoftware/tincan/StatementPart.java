// Stand-in for the TinCanJava xAPI client (rusticisoftware.tincan), which no registry serves under this package.
package rusticisoftware.tincan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import rusticisoftware.tincan.json.StringOfJSON;

/**
 * A part of an xAPI statement, kept as the JSON object that it adds to the statement; the setters
 * of each part write its properties there, so the statement's JSON is built from its parts.
 */
abstract class StatementPart {

    final JSONObject _json;

    StatementPart() {
        this(new JSONObject());
    }

    StatementPart(JSONObject json) {
        _json = json;
    }

    /**
     * Sets a property; a part is nested as its JSON, a list of parts as an array, and null removes
     * the property.
     */
    void set(String key, Object value) {
        if (value instanceof StatementPart) {
            value = ((StatementPart) value)._json;
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(((StatementPart) item)._json);
            }
            value = array;
        }
        try {
            _json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    static JSONObject parse(StringOfJSON source) throws IOException {
        try {
            return new JSONObject(source.toString());
        } catch (JSONException e) {
            throw new IOException("not a JSON object", e);
        }
    }
}
