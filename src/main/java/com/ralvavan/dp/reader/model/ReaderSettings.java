package com.ralvavan.dp.reader.model;

import org.json.JSONObject;

/**
 * Reading preferences of a document, shared by its pages.
 */
public class ReaderSettings {

    private final boolean _subLayoutScrollBarsAlwaysVisible;

    ReaderSettings(JSONObject json) {
        _subLayoutScrollBarsAlwaysVisible = json != null && json.optBoolean("subLayoutScrollBarsAlwaysVisible", false);
    }

    /**
     * @return true when the scroll bars of sub-layouts stay shown instead of fading after a scroll
     */
    public boolean isSubLayoutScrollBarsAlwaysVisible() {
        return _subLayoutScrollBarsAlwaysVisible;
    }
}
