package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentJson;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page background drawn from a page ("page", from 0) of a PDF file ("file"). Until PDF pages
 * are rendered, the page shows its preview image in its place.
 */
public class LEBackgroundPDFDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private final transient FileSource _fileSource;
    private final int _pageIndex;

    public LEBackgroundPDFDescription(JSONObject json, Constants.Size pageSize, String documentPath) throws JSONException {
        super(json, pageSize);
        _fileSource = new FileSource(DocumentJson.path(json, "file", documentPath));
        _pageIndex = json.optInt("page", 0);
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public int getPageIndex() {
        return _pageIndex;
    }
}
