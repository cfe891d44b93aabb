package com.ralvavan.dp.reader.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Reading helpers for the document file: rects and sizes are JSON arrays of numbers, file paths
 * are relative to the document's folder.
 */
public class DocumentJson {

    public static Constants.Rect rect(JSONArray a) throws JSONException {
        // The order is x, y, width, height; fewer than four numbers throws JSONException.
        return new Constants.Rect(a.getDouble(0), a.getDouble(1), a.getDouble(2), a.getDouble(3));
    }

    public static Constants.Size size(JSONArray a) throws JSONException {
        return new Constants.Size(a.getDouble(0), a.getDouble(1));
    }

    /**
     * @return the absolute path of the file named by the key, or null when the key is absent
     */
    public static String path(JSONObject json, String key, String documentPath) {
        // An absent key gives a null relative path and so a null result.
        String relative = json.optString(key, null);
        return relative == null ? null : new File(documentPath, relative).getAbsolutePath();
    }
}
