package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;

import com.ralvavan.utils.crypto.InputStreamFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * An issue as the reader shows it, read from the document file of its downloaded folder: its
 * articles, each with a layout per orientation made of spreads, pages and layout elements.
 */
public class AVEDocument {

    /** Name of the document file at the root of an issue's folder. */
    public static final String DOCUMENT_FILE_NAME = "document.json";

    private final String _documentPath;
    private final Constants.AVEDocumentType _documentType;
    private final List<Article> _articles = new ArrayList<>();
    private final String _searchDBPath;
    private Boolean _hasSearchIndexDB;

    /**
     * Reads the document of an issue folder.
     *
     * @throws IOException when the folder has no readable document
     */
    public static AVEDocument open(String documentPath) throws IOException {
        InputStream in = null;
        try {
            in = InputStreamFactory.getInstance().createInputStream(new File(documentPath, DOCUMENT_FILE_NAME));
            return new AVEDocument(documentPath, new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            // JSON errors are turned into IOException, so callers handle a single kind of failure.
            throw new IOException("Malformed document in " + documentPath, e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private AVEDocument(String documentPath, JSONObject json) throws JSONException {
        _documentPath = documentPath;
        // A type other than "pdf", or no type at all, is read as a magazine.
        _documentType = "pdf".equals(json.optString("type")) ? Constants.AVEDocumentType.AVEDocumentTypePdf
                : Constants.AVEDocumentType.AVEDocumentTypeMag;
        // optJSONObject gives null when "settings" is absent, and that null is what ReaderSettings
        // receives.
        ReaderSettings settings = new ReaderSettings(json.optJSONObject("settings"));
        _searchDBPath = DocumentJson.path(json, "searchDB", documentPath);
        // getJSONArray throws when "articles" is absent, so every document needs the key; an empty
        // array gives a document with no articles.
        JSONArray articles = json.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            // Each article is given its index in the array.
            _articles.add(new Article(articles.getJSONObject(i), i, documentPath, settings));
        }
    }

    public String getDocumentPath() {
        return _documentPath;
    }

    public Constants.AVEDocumentType getDocumentType() {
        return _documentType;
    }

    public List<Article> getArticles() {
        return _articles;
    }

    /**
     * @return the spread of an article in the layout of the screen's orientation
     */
    public Page getPage(Context context, int articleIndex, int spreadIndex) {
        // Landscape maps to the horizontal layout; portrait, square and undefined all map to the
        // vertical one.
        int orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL : LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
        // Throws IndexOutOfBoundsException for an article or spread index out of range.
        return _articles.get(articleIndex).getLayout(orientation).getPages().get(spreadIndex);
    }

    /**
     * @return the search database that the document ships ("searchDB"), or null
     */
    public String getSearchDBPath() {
        return _searchDBPath;
    }

    /**
     * @return true when the document ships its search database; looked up once until
     *         resetSearchIndexDBCache
     */
    public boolean hasSearchIndexDB() {
        if (_hasSearchIndexDB == null) {
            // The file check is cached, so a database written after the first call is seen only
            // after resetSearchIndexDBCache.
            _hasSearchIndexDB = _searchDBPath != null && new File(_searchDBPath).isFile();
        }
        return _hasSearchIndexDB;
    }

    /**
     * @return true when the document ships a search database of the Zave index's tables, the one
     *         kind that documents ship
     */
    public boolean hasZaveSearchIndexDB() {
        return hasSearchIndexDB();
    }

    public void resetSearchIndexDBCache() {
        _hasSearchIndexDB = null;
    }

    /**
     * @return where the index built on the device for a document that ships none is kept
     */
    public String getLocalSearchDBPath() {
        // Kept in the document's own folder, next to document.json.
        return new File(_documentPath, "search-local.db").getAbsolutePath();
    }
}
