package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentJson;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A colour picker: an image of colours ("file") whose tapped colour becomes the colour of the
 * drawing elements of the page.
 */
public class LEColorPickerDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private final String _filePath;

    public LEColorPickerDescription(JSONObject json, Constants.Size pageSize, String documentPath) throws JSONException {
        super(json, pageSize);
        _filePath = DocumentJson.path(json, "file", documentPath);
    }

    public String getFilePath() {
        return _filePath;
    }
}
