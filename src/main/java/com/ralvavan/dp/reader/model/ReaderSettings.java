package com.ralvavan.dp.reader.model;

import org.json.JSONObject;

/**
 * Reading preferences of a document, shared by its pages.
 */
public class ReaderSettings {

    private final boolean _subLayoutScrollBarsAlwaysVisible;
    private final SearchSettings _searchSettings;

    /**
     * A null json gives the defaults: fading scroll bars, and search settings built from null.
     * Search settings are therefore never null.
     */
    ReaderSettings(JSONObject json) {
        _subLayoutScrollBarsAlwaysVisible = json != null && json.optBoolean("subLayoutScrollBarsAlwaysVisible", false);
        _searchSettings = new SearchSettings(json != null ? json.optJSONObject("search") : null);
    }

    /**
     * @return true when the scroll bars of sub-layouts stay shown instead of fading after a scroll
     */
    public boolean isSubLayoutScrollBarsAlwaysVisible() {
        return _subLayoutScrollBarsAlwaysVisible;
    }

    public SearchSettings getSearchSettings() {
        return _searchSettings;
    }
}
