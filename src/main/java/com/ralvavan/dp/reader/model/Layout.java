/*
 * Builds one orientation's list of spreads from JSON. The orientation string becomes a
 * LayoutDescription, and each entry of the "spreads" array becomes a Spread, kept in array order.
 */
package com.ralvavan.dp.reader.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The spreads of an article for one orientation, in reading order.
 */
public class Layout {

    private final LayoutDescription _layoutDescription;
    private final List<Spread> _pages = new ArrayList<>();

    Layout(JSONObject json, int articleIndex, String documentPath, ReaderSettings settings) throws JSONException {
        _layoutDescription = new LayoutDescription(json.optString("orientation"));
        // A missing "spreads" key makes getJSONArray throw JSONException. A missing orientation
        // gives "", which LayoutDescription treats as vertical.
        JSONArray spreads = json.getJSONArray("spreads");
        for (int i = 0; i < spreads.length(); i++) {
            _pages.add(new Spread(spreads.getJSONObject(i), articleIndex, i, documentPath, settings));
        }
    }

    public LayoutDescription getLayoutDescription() {
        return _layoutDescription;
    }

    public List<Spread> getPages() {
        return _pages;
    }
}
