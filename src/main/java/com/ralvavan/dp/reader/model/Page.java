/*
 * Reads one page object from JSON into its size, its preview and thumbnail paths, its caption and
 * three lists. Background entries are kept only when their type is "pdf", each as an
 * LEBackgroundPDFDescription. Other elements go through LayoutElementDescription.create, and PDF
 * elements of both kinds get this page as their parent. Reflow areas are read as nested arrays of
 * rects. The article index, the index within the article and the shared ReaderSettings are only
 * stored, for whoever reads the page later.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page: its size in page units, its preview image, its background and the layout elements
 * placed on it, and the areas of its article's text that can be selected to read it reflowed.
 */
public class Page {

    private final Constants.Size _size;
    private final String _previewFilePath;
    private final String _thumbnailFilePath;
    private final String _caption;
    private final int _articleIndex;
    private final int _indexInArticle;
    private final ReaderSettings _readerSettings;
    private final List<LayoutElementDescription> _backgroundElements = new ArrayList<>();
    private final List<LayoutElementDescription> _layoutElements = new ArrayList<>();
    private final List<List<Constants.Rect>> _reflowAreas = new ArrayList<>();

    public Page(JSONObject json, int articleIndex, int indexInArticle, String documentPath, ReaderSettings settings) throws JSONException {
        // "size" is required: without it getJSONArray throws JSONException and no page is built.
        _size = DocumentJson.size(json.getJSONArray("size"));
        _previewFilePath = DocumentJson.path(json, "preview", documentPath);
        _thumbnailFilePath = DocumentJson.path(json, "thumbnail", documentPath);
        _caption = json.optString("caption", "");
        _articleIndex = articleIndex;
        _indexInArticle = indexInArticle;
        _readerSettings = settings;

        JSONArray background = json.optJSONArray("background");
        // The null check sits in the loop condition, so a page without "background" runs no
        // iterations.
        for (int i = 0; background != null && i < background.length(); i++) {
            JSONObject element = background.getJSONObject(i);
            // Background entries of any other type are dropped without error.
            if ("pdf".equals(element.optString("type"))) {
                LEBackgroundPDFDescription pdf = new LEBackgroundPDFDescription(element, _size, documentPath);
                // The element gets a reference to this page while the page is still being built;
                // the element and reflow lists are filled only afterwards.
                pdf.setParentPage(this);
                _backgroundElements.add(pdf);
            }
        }
        JSONArray elements = json.optJSONArray("elements");
        for (int i = 0; elements != null && i < elements.length(); i++) {
            LayoutElementDescription element = LayoutElementDescription.create(elements.getJSONObject(i), _size, documentPath, settings);
            // A "pdf" element from create is an LEPDFDescription and gets this page as its parent.
            // A null from an unknown type fails instanceof and is then dropped by the check below.
            if (element instanceof LEPDFDescription) {
                ((LEPDFDescription) element).setParentPage(this);
            }
            if (element != null) {
                _layoutElements.add(element);
            }
        }
        // Each area is an array of rect arrays. For example, an array holding two arrays of one
        // and two rect arrays gives two areas, with one and two rects.
        JSONArray areas = json.optJSONArray("reflowAreas");
        for (int i = 0; areas != null && i < areas.length(); i++) {
            List<Constants.Rect> rects = new ArrayList<>();
            JSONArray area = areas.getJSONArray(i);
            for (int j = 0; j < area.length(); j++) {
                // Inner entries are read with getJSONArray, so an entry that is not an array
                // throws JSONException.
                rects.add(DocumentJson.rect(area.getJSONArray(j)));
            }
            _reflowAreas.add(rects);
        }
    }

    public Constants.Size getSize() {
        return _size;
    }

    public String getPreviewFilePath() {
        return _previewFilePath;
    }

    public String getThumbnailFilePath() {
        return _thumbnailFilePath;
    }

    /**
     * @return the page's name as the reader shows it ("caption"), or ""
     */
    public String getCaption() {
        return _caption;
    }

    public int getArticleIndex() {
        return _articleIndex;
    }

    public int getIndexInArticle() {
        return _indexInArticle;
    }

    public ReaderSettings getReaderSettings() {
        return _readerSettings;
    }

    public List<LayoutElementDescription> getBackgroundElements() {
        return _backgroundElements;
    }

    public List<LayoutElementDescription> getLayoutElements() {
        return _layoutElements;
    }

    /**
     * @return the selectable areas of the article's text, each a list of rects in fractions of the
     *         page
     */
    public List<List<Constants.Rect>> getReflowAreas() {
        return _reflowAreas;
    }
}
