package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A colour picker: an image of colours ("file") whose tapped colour becomes the colour of the
 * drawing elements of the page.
 */
public class LEColorPickerDescription extends LEImageDescription {

    private static final long serialVersionUID = 1L;

    /**
     * Reads the same fields as an image, so a picker is also an LEImageDescription when its type
     * is tested.
     */
    public LEColorPickerDescription(JSONObject json, Constants.Size pageSize, String documentPath) throws JSONException {
        super(json, pageSize, documentPath);
    }
}
