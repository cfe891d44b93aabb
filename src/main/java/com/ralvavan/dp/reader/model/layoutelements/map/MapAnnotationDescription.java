/*
 * Reads one map pin from JSON. A missing key falls back to 0 for the coordinates, "" for the title
 * and snippet, and red for the colour.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;

/**
 * A pin of a map: its place, title, snippet and colour ("color": red, violet or green).
 */
public class MapAnnotationDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum MapPinColor {
        RED, VIOLET, GREEN
    }

    private final double _latitude;
    private final double _longitude;
    private final String _title;
    private final String _snippet;
    private final MapPinColor _pinColor;

    MapAnnotationDescription(JSONObject json) {
        _latitude = json.optDouble("latitude", 0);
        _longitude = json.optDouble("longitude", 0);
        _title = json.optString("title", "");
        _snippet = json.optString("snippet", "");
        // The colour name is upper-cased with Locale.US, so "Green" gives GREEN. Any name other
        // than red, violet or green throws IllegalArgumentException, which this constructor does
        // not catch.
        _pinColor = MapPinColor.valueOf(json.optString("color", "red").toUpperCase(Locale.US));
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public String getTitle() {
        return _title;
    }

    public String getSnippet() {
        return _snippet;
    }

    public MapPinColor getPinColor() {
        return _pinColor;
    }
}
