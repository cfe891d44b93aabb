/*
 * Reads a sub-layout element. After its placement, each entry of the required "pages" array
 * becomes a LESubLayoutPageDescription, given its array index and the same document folder and
 * settings.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.ReaderSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame of a page that scrolls over a larger page of its own ("pages"; the reader shows the
 * first).
 */
public class LESubLayoutDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    /**
     * The list is transient, so the pages are left out when the element is serialised, and the
     * field is null in a deserialised copy.
     */
    private final transient List<LESubLayoutPageDescription> _pages = new ArrayList<>();

    public LESubLayoutDescription(JSONObject json, Constants.Size pageSize, String documentPath, ReaderSettings settings) throws JSONException {
        super(json, pageSize);
        JSONArray pages = json.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            _pages.add(new LESubLayoutPageDescription(pages.getJSONObject(i), i, documentPath, settings));
        }
    }

    public List<LESubLayoutPageDescription> getPages() {
        return _pages;
    }
}
