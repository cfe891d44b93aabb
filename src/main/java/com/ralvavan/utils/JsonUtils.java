package com.ralvavan.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into plain maps and lists.
 */
public class JsonUtils {

    /**
     * @return the object of the JSON text as a map (nested objects as maps, arrays as lists), or
     *         null when the text is empty or not a JSON object
     */
    public static Map<String, Object> dictionaryWithJsonString(String json) {
        // Null or blank text gives null without any parsing.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            // The top level must be an object: an array, or any parse error, gives null.
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Nested arrays become nested lists, built recursively.
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so the key stays in the map with a null value and the opt
        // readers give their fallback.
        return value == JSONObject.NULL ? null : value;
    }
}
