package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page background drawn from a page ("page", from 0) of a PDF file ("file"). Until the PDF page
 * is rendered, the page shows its preview image in its place.
 */
public class LEBackgroundPDFDescription extends LEPDFDescription {

    private static final long serialVersionUID = 1L;

    /**
     * Page builds this class from "background"; create() turns "pdf" entries of "elements" into a
     * plain LEPDFDescription instead.
     */
    public LEBackgroundPDFDescription(JSONObject json, Constants.Size pageSize, String documentPath) throws JSONException {
        super(json, pageSize, documentPath);
    }
}
