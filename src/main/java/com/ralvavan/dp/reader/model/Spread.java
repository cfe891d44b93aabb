package com.ralvavan.dp.reader.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the reader shows at once: one or more pages side by side. Its own size and elements cover
 * all of its pages.
 */
public class Spread extends Page {

    private final List<Page> _pages = new ArrayList<>();

    Spread(JSONObject json, int articleIndex, int indexInArticle, String documentPath, ReaderSettings settings) throws JSONException {
        super(json, articleIndex, indexInArticle, documentPath, settings);
        JSONArray pages = json.optJSONArray("pages");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            // Pages of a spread share its article index and its index in the article. Only their
            // position in getPages tells them apart.
            _pages.add(new Page(pages.getJSONObject(i), articleIndex, indexInArticle, documentPath, settings));
        }
    }

    public List<Page> getPages() {
        return _pages;
    }
}
