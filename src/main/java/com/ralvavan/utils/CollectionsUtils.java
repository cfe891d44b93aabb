/*
 * Each getter reads the key from a map that may be null and falls back when the value is missing
 * or of the wrong kind; a null map behaves like a missing key. The number getters share optNumber,
 * which accepts a Number or numeric text and converts it to the asked type. Map and list results
 * are either the very objects stored in the map or new copies, depending on the getter.
 */
package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads typed values out of the loosely typed maps that parsed JSON gives, with a fallback when the
 * key is missing or its value has another type.
 */
public class CollectionsUtils {

    public static String optStringFromMap(Map<String, ?> map, String key, String fallback) {
        Object value = map == null ? null : map.get(key);
        // Nested objects and arrays fall back; any other value is turned into text, so a number 3
        // gives "3" and true gives "true".
        if (value == null || value instanceof Map || value instanceof List) {
            return fallback;
        }
        return value.toString();
    }

    public static int optIntFromMap(Map<String, ?> map, String key, int fallback) {
        Number value = optNumber(map, key);
        // intValue truncates, so a stored 3.9 or the text "3.9" gives 3.
        return value == null ? fallback : value.intValue();
    }

    public static long optLongFromMap(Map<String, ?> map, String key, long fallback) {
        Number value = optNumber(map, key);
        return value == null ? fallback : value.longValue();
    }

    public static float optFloatFromMap(Map<String, ?> map, String key, float fallback) {
        Number value = optNumber(map, key);
        return value == null ? fallback : value.floatValue();
    }

    public static boolean optBooleanFromMap(Map<String, ?> map, String key, boolean fallback) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only the words true and false, in any case, are taken; text such as "yes" or "1" falls
        // to the fallback.
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return Boolean.parseBoolean((String) value);
        }
        if (value instanceof Number) {
            // The number is truncated first, so 0.5 counts as false and 2 as true.
            return ((Number) value).intValue() != 0;
        }
        return fallback;
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> optHashMapFromMap(Map<String, ?> map, String key, HashMap<String, Object> fallback) {
        Object value = map == null ? null : map.get(key);
        // A HashMap is returned as the same instance, so changes to it show in the source map; any
        // other Map is copied shallowly.
        if (value instanceof HashMap) {
            return (HashMap<String, Object>) value;
        }
        if (value instanceof Map) {
            return new HashMap<>((Map<String, Object>) value);
        }
        return fallback;
    }

    @SuppressWarnings("unchecked")
    public static List<Object> optListFromMap(Map<String, ?> map, String key, List<Object> fallback) {
        Object value = map == null ? null : map.get(key);
        return value instanceof List ? (List<Object>) value : fallback;
    }

    /**
     * @return the strings of the list under the key (other items are left out), or the fallback
     */
    public static List<String> optStringListFromMap(Map<String, ?> map, String key, List<String> fallback) {
        Object value = map == null ? null : map.get(key);
        // A list with no strings gives an empty list, not the fallback.
        if (!(value instanceof List)) {
            return fallback;
        }
        List<String> strings = new ArrayList<>();
        for (Object item : (List<?>) value) {
            if (item instanceof String) {
                strings.add((String) item);
            }
        }
        return strings;
    }

    /**
     * @return the maps of the list under the key (other items are left out), or the fallback
     */
    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> optHashMapListFromMap(Map<String, ?> map, String key, List<HashMap<String, Object>> fallback) {
        Object value = map == null ? null : map.get(key);
        if (!(value instanceof List)) {
            return fallback;
        }
        List<HashMap<String, Object>> maps = new ArrayList<>();
        for (Object item : (List<?>) value) {
            if (item instanceof Map) {
                maps.add(new HashMap<>((Map<String, Object>) item));
            }
        }
        return maps;
    }

    private static Number optNumber(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                // Numeric text is parsed as a double, so "12" becomes 12.0; text that is not a
                // number gives null and thus the fallback.
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
