package com.ralvavan.dp.reader.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An article of a document: a title, an optional reflowable text and one layout per orientation.
 */
public class Article {

    private final String _title;
    private final String _reflowFilePath;
    private final List<Layout> _layouts = new ArrayList<>();

    Article(JSONObject json, int index, String documentPath, ReaderSettings settings) throws JSONException {
        // A missing title reads as an empty string, never null.
        _title = json.optString("title", "");
        _reflowFilePath = DocumentJson.path(json, "reflow", documentPath);
        // getJSONArray throws when "layouts" is absent, so every article needs the key.
        JSONArray layouts = json.getJSONArray("layouts");
        for (int i = 0; i < layouts.length(); i++) {
            _layouts.add(new Layout(layouts.getJSONObject(i), index, documentPath, settings));
        }
    }

    public String getTitle() {
        return _title;
    }

    /**
     * @return the HTML file of the article's text, or null when it has none
     */
    public String getReflowFilePath() {
        return _reflowFilePath;
    }

    public List<Layout> getLayouts() {
        return _layouts;
    }

    /**
     * @return the layout made for the orientation, else the first one
     */
    public Layout getLayout(int orientation) {
        for (Layout layout : _layouts) {
            if (layout.getLayoutDescription().getOrientation() == orientation) {
                return layout;
            }
        }
        // When no layout has the orientation, the first one is used; an article with no layouts
        // throws here.
        return _layouts.get(0);
    }
}
