/*
 * Reads an image element: the base constructor reads its placement, then the "file" key is
 * resolved against the document folder.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentJson;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image shown in its frame ("file").
 */
public class LEImageDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private final String _filePath;

    public LEImageDescription(JSONObject json, Constants.Size pageSize, String documentPath) throws JSONException {
        super(json, pageSize);
        // The resolved path is stored as DocumentJson.path returns it, and getFilePath gives it
        // back unchanged.
        _filePath = DocumentJson.path(json, "file", documentPath);
    }

    public String getFilePath() {
        return _filePath;
    }
}
