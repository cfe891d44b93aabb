package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a sub-layout, scrolling vertically ("vertical": true, the default) or horizontally.
 */
public class LESubLayoutPageDescription extends Page {

    private final boolean _vertical;

    LESubLayoutPageDescription(JSONObject json, int index, String documentPath, ReaderSettings settings) throws JSONException {
        // Article index -1 marks a page that belongs to no article. The index is the page's
        // position in the sub-layout.
        super(json, -1, index, documentPath, settings);
        _vertical = json.optBoolean("vertical", true);
    }

    public boolean isVertical() {
        return _vertical;
    }
}
