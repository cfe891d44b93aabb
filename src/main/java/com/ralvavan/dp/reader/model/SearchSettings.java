package com.ralvavan.dp.reader.model;

import org.json.JSONObject;

/**
 * Search preferences of a document ("search" of its settings): the style of the hits.
 */
public class SearchSettings {

    private final HighlightStyle _highlightStyle;

    SearchSettings(JSONObject json) {
        JSONObject highlight = json != null ? json.optJSONObject("highlight") : null;
        // A missing or non-object "highlight" gives a style built from an empty object, so the
        // style is never null.
        _highlightStyle = new HighlightStyle(highlight != null ? highlight : new JSONObject());
    }

    public HighlightStyle getHighlightStyle() {
        return _highlightStyle;
    }
}
