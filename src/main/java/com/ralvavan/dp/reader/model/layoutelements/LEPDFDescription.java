package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentJson;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page ("page", from 0) of a PDF file ("file") shown in its frame, the whole page when it has
 * none; "srcRect" is the part of the PDF page shown, in fractions of it (the whole page by default).
 */
public class LEPDFDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    /**
     * The folder, file source and parent page are transient, so they are null after deserializing.
     * Page index, rects and sizes survive.
     */
    private final transient String _documentPath;
    private final transient FileSource _fileSource;
    private final int _pageIndex;
    private final Constants.Rect _srcRect;
    private final Constants.Size _pageSize;
    private Constants.Size _pdfPageSize;
    private transient Page _parentPage;

    public LEPDFDescription(JSONObject json, Constants.Size pageSize, String documentPath) throws JSONException {
        super(json, pageSize);
        _documentPath = documentPath;
        _fileSource = new FileSource(DocumentJson.path(json, "file", documentPath));
        _pageIndex = json.optInt("page", 0);
        JSONArray srcRect = json.optJSONArray("srcRect");
        // By default the whole PDF page is used: origin 0,0 and size 1 by 1, in fractions of it.
        _srcRect = srcRect != null ? DocumentJson.rect(srcRect) : new Constants.Rect(0, 0, 1, 1);
        // Kept so getOriginalPageSize returns the page size even without a frame, matching the
        // whole-page frame default.
        _pageSize = pageSize;
    }

    /**
     * @return the folder of the document that holds the element
     */
    public String getDocumentPath() {
        return _documentPath;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public int getPageIndex() {
        return _pageIndex;
    }

    public Constants.Rect getSrcRect() {
        return _srcRect;
    }

    /**
     * @return the size of the PDF page in PDF units once it was read, else null
     */
    public Constants.Size getPdfPageSize() {
        return _pdfPageSize;
    }

    public void setPdfPageSize(Constants.Size pdfPageSize) {
        _pdfPageSize = pdfPageSize;
    }

    public Page getParentPage() {
        return _parentPage;
    }

    public void setParentPage(Page parentPage) {
        _parentPage = parentPage;
    }

    @Override
    public Constants.Rect getRelativeFrame() {
        // Without "frame" the element fills the page, 0,0 to 1,1. A new rect is made on each call.
        return super.getRelativeFrame() != null ? super.getRelativeFrame() : new Constants.Rect(0, 0, 1, 1);
    }

    @Override
    public Constants.Size getOriginalPageSize() {
        return _pageSize;
    }
}
