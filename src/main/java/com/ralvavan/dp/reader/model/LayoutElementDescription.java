/*
 * Holds an element's placement read from JSON, and picks by its "type" string which element
 * description to build. The constructor reads an optional "frame" array, stored with the page size
 * it was given, and an optional "bounds" array. create dispatches to the subclass constructors,
 * which call this constructor first and then read their own keys. An unknown type gives null, and
 * Page drops those entries.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Where a layout element sits on its page: a frame in fractions of the page ("frame"), or bounds
 * in page units ("bounds") for elements that are not placed relative to the page.
 */
public class LayoutElementDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Constants.Rect _relativeFrame;
    private final Constants.Size _originalPageSize;
    private final Constants.Rect _nonPageRelativeBounds;

    protected LayoutElementDescription(JSONObject json, Constants.Size pageSize) throws JSONException {
        JSONArray frame = json.optJSONArray("frame");
        JSONArray bounds = json.optJSONArray("bounds");
        // Here the page size is kept only together with a frame, so when "frame" is absent both
        // getRelativeFrame and getOriginalPageSize return null.
        _relativeFrame = frame != null ? DocumentJson.rect(frame) : null;
        _originalPageSize = frame != null ? pageSize : null;
        // Without "bounds" the field gets a new Rect from the no-argument constructor rather than
        // null.
        _nonPageRelativeBounds = bounds != null ? DocumentJson.rect(bounds) : new Constants.Rect();
    }

    /**
     * @return the description of the element of the given "type", or null for a type the reader
     *         does not show
     */
    static LayoutElementDescription create(JSONObject json, Constants.Size pageSize, String documentPath, ReaderSettings settings) throws JSONException {
        // optString gives "" for a missing type, which falls through to default and returns null.
        // The case labels match exactly, so "Image" is not recognised.
        switch (json.optString("type")) {
            case "image":
                return new LEImageDescription(json, pageSize, documentPath);
            case "draw":
                return new LEDrawDescription(json, pageSize, documentPath);
            case "colorPicker":
                return new LEColorPickerDescription(json, pageSize, documentPath);
            case "map":
                return new LEMapDescription(json, pageSize);
            case "subLayout":
                return new LESubLayoutDescription(json, pageSize, documentPath, settings);
            case "marker":
                return new LEMarkerDescription(json, pageSize);
            case "pdf":
                return new LEPDFDescription(json, pageSize, documentPath);
            default:
                return null;
        }
    }

    public Constants.Rect getRelativeFrame() {
        return _relativeFrame;
    }

    public Constants.Size getOriginalPageSize() {
        return _originalPageSize;
    }

    public Constants.Rect getNonPageRelativeBounds() {
        return _nonPageRelativeBounds;
    }
}
