/*
 * Builds and queries a SQLite full-text index of the text on a document's PDF pages. open() uses
 * either the document's bundled search database or a local one built through the open helper.
 * Until open succeeds, every query or insert method does nothing or returns a default. createIndex
 * walks the PDF backgrounds of every spread, extracts their text and stores each one as a Page row
 * plus a PageContent row that shares its rowid; it resumes after the last stored page and finally
 * writes a marker row to Indexed. search runs a prefix MATCH over PageContent joined to Page and
 * turns each row into a SearchResult. The last searched word is held in a static field shared by
 * all instances and is also passed to ZaveIndex.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFTextPage;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class ZaveIndexDB {

    // Cached value of the searched text
    private static String _searchedText;
    
    // Document related to this index file
    private AVEDocument _doc;
    
    // Database
    private SQLiteDatabase _db;
    
    // Helper to manage connection to database
    private SearchDatabaseOpenHelper _dbHelper;
    
    // Is the database opened
    private boolean _isOpened;

	/**
	 * The join pairs each Page row with the PageContent row that has the same rowid, which
	 * createPage guarantees. snippet() wraps each matched term in bold, coloured font tags so the
	 * result can be shown as highlighted text. processCursor reads the snippet by its position,
	 * column 8, so the column order here must not change without updating it.
	 */
	private final String SEARCH_QUERRY = "SELECT ArticleId, LayoutCode, SpreadId, Page.PageId, IndexInPdf, PdfPath, PreviewPath, IssueId, "
				+ "snippet(PageContent,'<b><font color=\"#73cdff\">','</font></b>')"
				+ " FROM Page"
				+ " JOIN PageContent"
				+ " ON Page.rowid = PageContent.rowid";

    //
    // Constructors
    //
    public ZaveIndexDB(Context context, AVEDocument doc) {
        // The local database path goes to the helper now, but the helper is only opened in open(),
        // and only when the document has no bundled index.
        _doc = doc;
        _dbHelper = new SearchDatabaseOpenHelper(context, _doc.getLocalSearchDBPath());
    }
    
    //
    // Getters / Setters
    //
    public static String getSearchedText() {
        return _searchedText;
    }
    
    //
    // Publics methods
    //
    /**
     * Release the cached value
     */
    public static void release() {
        // This resets to an empty string rather than null, so callers of getSearchedText() see ""
        // after a release.
        _searchedText = "";
    }
    
    /**
     * Open the database
     */
    public void open() {
        try {
            // With no document there is nothing to open, and _isOpened stays false, so every other
            // method returns its default.
            if (_doc == null) {
                return;
            }
            
            if (_doc.hasZaveSearchIndexDB()) {
                // Open the Zave search database (flags 16: read-write without localized collators)
                _db = SQLiteDatabase.openDatabase(_doc.getSearchDBPath(), null, 16);
                _isOpened = true;
            } else {
                // Open and create structure of a local database
                _db = _dbHelper.getWritableDatabase();
                _isOpened = true;
            }
        } catch (Exception e) {
            // A failed open is not rethrown. Callers detect it only through the other methods
            // returning null, -1 or false.
            e.printStackTrace();
            _isOpened = false;
        }
    }

    /**
     * Close the database
     */
    public void close() {
        // Close database
        _db.close();
        // This dereferences _db directly, so it must only be called after open() has assigned a
        // database.
        _isOpened = false;
    }
    
    /**
     * Get results 
     * @param context
     * @param doc
     * @param searchedText
     * @param cursor
     * @return list of results read from the cursor
     */
    protected List<SearchResult> processCursor(Context context, AVEDocument doc, String searchedText, Cursor cursor) {
        // This consumes the cursor from its current position to the end and closes it, so the
        // caller must not reuse the cursor afterwards.
        List<SearchResult> results = new ArrayList<SearchResult>();
        
        while (cursor.moveToNext()) {
            SearchResult result = new SearchResult();
            
            // Save searched text
            result.searchedText = searchedText;

            // Retrieve values from cursor
            result.articleIndex = cursor.getInt(0);
            result.layout = cursor.getString(1);
            result.spreadIndex = cursor.getInt(2);
            result.pageIndex = cursor.getInt(3);
            
            // Retrieve searchable content from cursor
            result.pdfPageIndex = cursor.getInt(4);
            // The stored paths are relative to the document folder, as createPage receives them,
            // so the document path is put back in front here. A null preview path stays null
            // instead of becoming a bogus path.
            result.pdfPath = _doc.getDocumentPath() + "/" + cursor.getString(5);
            result.previewPath = cursor.isNull(6) ? null : _doc.getDocumentPath() + "/" + cursor.getString(6);
            
            result.snippet = cursor.getString(8);
            
            // Get correct page
            Page articlePage = doc.getPage(context, result.articleIndex, result.spreadIndex);
            // Generate correct page name
            result.pageName = SpreadHelper.getPageCaptionForDisplay(articlePage, result.pageIndex);

            results.add(result);
        }

        cursor.close();
        return results;
    }

    
    /**
     * Search a word in database
     * @param context
     * @param doc
     * @param word
     * @return List<SearchResult>
     */
    public synchronized List<SearchResult> search(Context context, AVEDocument doc, String word) {
        // Cache value of the searched word, also where the opened PDF pages read it to highlight it
        _searchedText = word;
        // Both caches are set before checking _isOpened, so the highlighted word changes even when
        // the database could not be opened.
        ZaveIndex.setSearchedText(word);
        List<SearchResult> results = null;

        if (_isOpened) {
            // The appended condition extends the join's ON clause. The trailing asterisk makes the
            // match a prefix query, so "cat" also finds "cats" and "category". The word is bound
            // as a parameter, but full-text query syntax inside it is still interpreted by MATCH.
            Cursor cursor = _db.rawQuery(SEARCH_QUERRY + " AND PageContent MATCH ?", new String[] {word + "*"});
            results = processCursor(context, doc, word, cursor);
        }
        
        // This returns null when the database is not open, but an empty list when it is open and
        // nothing matches.
        return results;
    }

    /**
     * This inserts a row only when the Indexed table is still empty. isIndexed() tests only
     * whether a row exists, not the stored value, so any inserted row counts as indexed.
     */
    public synchronized void setIsIndexed(boolean isIndexed) {
        if (_db != null && !isIndexed()) {
            ContentValues cv = new ContentValues();
            cv.put("IsIndexed", (isIndexed)?1:0);
            _db.insert("Indexed", null, cv);
        }
    }

    /**
     * This inserts one indexed page and returns the new Page rowid, or -1 when the database is not
     * open. The Page and PageContent inserts run in one transaction, so an exception rolls back
     * both rows together.
     */
    public synchronized long createPage(int articleIndex, String layout, int spreadIndex, int pageIndex, String pdfPath, String imgPath, String pageName, int pdfPageIndex, String content) {
        if (_isOpened) {
            long rowid = -1;
            _db.beginTransaction();

            try {
                // PAGE
                ContentValues cv = new ContentValues();
                cv.put("ArticleId", articleIndex);
                cv.put("LayoutCode", layout);
                cv.put("SpreadId", spreadIndex);
                cv.put("PageId", pageIndex);
                cv.put("PdfPath", pdfPath);
                cv.put("PreviewPath", imgPath);
                cv.put("PageName", pageName);
                cv.put("IndexInPdf", pdfPageIndex);
                rowid = _db.insert("Page", null, cv);
                cv.clear();

                // PAGE CONTENT
                cv.put("rowid", rowid);
                cv.put("Content", content);
                _db.insert("PageContent", null, cv);

                _db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                _db.endTransaction();
            }
            
            return rowid;
        }
        
        return -1;
    }

    public synchronized boolean exists(int articleIndex, String layoutCode, int spreadIndex, int pageIndex) {
        boolean exists = false;
        if (_isOpened) {
            ContentValues cv = new ContentValues();
            cv.put("ArticleId", articleIndex);
            cv.put("LayoutCode", layoutCode);
            cv.put("SpreadId", spreadIndex);
            cv.put("Page.PageId", pageIndex);

            // Only the layout code is bound as a parameter; the three integer keys are
            // concatenated into the clause. Any matching row makes the result true.
            final Cursor cursor = _db.query("Page", new String[] {"ArticleId"}, "LayoutCode=? AND ArticleId=" + articleIndex + " AND SpreadId=" + spreadIndex + " AND Page.PageId=" + pageIndex, new String[] {layoutCode}, null, null, null);

            exists = cursor.moveToFirst();

            cursor.close();
        }
        return exists;
    }

    public synchronized boolean isIndexed() {
        boolean indexed = false;
        if (_isOpened) {
            // This checks whether any row exists, whatever its IsIndexed value.
            final Cursor cursor = _db.query("Indexed", new String[] {"IsIndexed"}, null, null, null, null, null);
            indexed = cursor.moveToFirst();
            cursor.close();
        }

        return indexed;
    }
    
    /**
     * The query has no ORDER BY, so the "last page" is whichever row SQLite returns last. Its
     * PageId column holds the background position that createIndex stored for that page.
     */
    public SearchResult getLastPage() {
        SearchResult result = null;
        
        if (_isOpened) {
            // PAGE
            Cursor cursor = _db.rawQuery("SELECT ArticleId, LayoutCode, SpreadId, Page.PageId From Page", null);
            boolean hasLastPage = cursor.moveToLast();
    
            if (hasLastPage) {
                result = new SearchResult();
                result.articleIndex = cursor.getInt(0);
                result.layout = cursor.getString(1);
                result.spreadIndex = cursor.getInt(2);
                result.pageIndex = cursor.getInt(3);
            }

            cursor.close();
        }
        
        return result;
    }

    /**
     * This indexes every PDF background that is not yet stored and then marks the whole document
     * as indexed. Any exception aborts the pass silently, and the next call resumes after the last
     * stored page.
     */
    public void createIndex() {
        try {
            // No need to do another index if the database is not open (first condition)
            // Or if it is already indexed (second condition)
            if (!_isOpened || isIndexed()) {
                return;
            }

            long start = SystemClock.currentThreadTimeMillis();

            // Whether pages can be indexed (false until the last indexed page is reached)
            boolean canDoIndex = false;

            // Start index from last page indexed
            int lastArticleIndex = -1;
            int lastSpreadIndex = -1;
            int lastPageIndex = -1;

            // When a page is found, canDoIndex stays false, and backgrounds are skipped until the
            // one matching this page's three keys is reached.
            SearchResult lastPage = getLastPage();

            if (lastPage == null) {
                // If no pages indexed, need to do all pages
                canDoIndex = true;
            } else {
                // Get last page indexed informations
                lastArticleIndex = lastPage.getArticleIndex();
                lastSpreadIndex = lastPage.getSpreadIndex();
                lastPageIndex = lastPage.pageIndex;
            }

            for (Article article : _doc.getArticles()) {
                for (Layout layout : article.getLayouts()) {
                    for (Page page : layout.getPages()) {
                        // If it is not a Spread -> jump to next page
                        if (!(page instanceof Spread)) {
                            continue;
                        }

                        // Position of the background inside the spread
                        int backgroundIndex = 0;

                        // Index each background in Spread
                        for (LayoutElementDescription lead : page.getBackgroundElements()) {

                            // backgroundIndex still advances for backgrounds that are not PDFs, so
                            // it counts a position among all of the spread's backgrounds, not just
                            // the PDF ones.
                            if (lead instanceof LEBackgroundPDFDescription && page instanceof Spread) {
                                if (canDoIndex) {
                                    String pdfPath = null;
                                    int pdfPage = 0;

                                    PDFPage pdfPageObject = null;
                                    PDFTextPage pdfPageText = null;
                                    ZalteroUtils.DocumentHolder documentHolder = null;
                                    String textToIndex = null;

                                    try {
                                        //
                                        // Do the index
                                        //
                                        LEBackgroundPDFDescription leBackPdf = (LEBackgroundPDFDescription)lead;
                                        pdfPath = leBackPdf.getFileSource().getAbsoluteFilePath();
                                        pdfPage = leBackPdf.getPageIndex();

                                        // Load document with path and get correct page
                                        documentHolder = ZalteroUtils.createDocumentFromPath(pdfPath);

                                        pdfPageObject = ZalteroUtils.getParsedPage(documentHolder, pdfPage, true);

                                        // Now that we have the correct page, we can extract the text
                                        pdfPageText = PDFTextPage.create(pdfPageObject);
                                        textToIndex = pdfPageText.getChars(0, pdfPageText.countChars());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            // Release happens in order: the text page first, then
                                            // the parsed page, then the document. Nothing is
                                            // released when the holder or its document was never
                                            // created.
                                            if (documentHolder != null && documentHolder._document != null) {
                                                // Release resources of page
                                                if (pdfPageObject != null) {
                                                    if (pdfPageText != null) {
                                                        pdfPageText.release();
                                                    }

                                                    documentHolder.closePage(pdfPageObject);
                                                }

                                                // Close document
                                                documentHolder.close();
                                            }
                                            
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    //
                                    // Check if something to insert in SearchDatabase
                                    //
                                    if (!TextUtils.isEmpty(textToIndex)) {
                                        // Get correct image path
                                        String imagePath = page.getThumbnailFilePath();
                                        // A thumbnail path holding several paths separated by
                                        // semicolons gives one image per background. For example,
                                        // "a.jpg;b.jpg" with backgroundIndex 1 yields "b.jpg".
                                        // When the index is beyond the list, the whole joined
                                        // string is kept.
                                        if (!TextUtils.isEmpty(imagePath) && imagePath.contains(";")) {
                                            String[] paths = imagePath.split(";");
                                            if (backgroundIndex < paths.length) {
                                                imagePath = paths[backgroundIndex];
                                            }
                                        }

                                        // PDF-type documents always use "B". Other documents get
                                        // "V" or "H" from the layout orientation, and keep "B"
                                        // when the orientation is neither.
                                        String layoutCode = "B";

                                        if (_doc.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                                            layoutCode = "B";
                                        } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL) {
                                            layoutCode = "V";
                                        } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) {
                                            layoutCode = "H";
                                        }

                                        // ADD PAGE TO INDEX DATABASE, both paths relative to the document folder
                                        // (a spread may have no thumbnail)
                                        createPage(page.getArticleIndex(), layoutCode, page.getIndexInArticle(), backgroundIndex, pdfPath.replace(_doc.getDocumentPath(), ""),
                                                imagePath == null ? null : imagePath.replace(_doc.getDocumentPath(), ""), SpreadHelper.getPageCaptionForDisplay(page, backgroundIndex), pdfPage, textToIndex);
                                    }
                                }

                                //
                                // Check if we are on the last indexed page
                                //
                                if (page.getArticleIndex() == lastArticleIndex && page.getIndexInArticle() == lastSpreadIndex && backgroundIndex == lastPageIndex) {
                                    canDoIndex = true;
                                }
                            }

                            backgroundIndex++;
                        }
                    }
                }
            }

            // Mark index as finished in database
            setIsIndexed(true);

            // currentThreadTimeMillis measures CPU time used by this thread, not wall-clock time,
            // so waits are not included in the logged figure.
            Log.e("Debug", ">>> Time to index Document " + (SystemClock.currentThreadTimeMillis()-start));

            // This runs after the index is marked complete and is skipped if anything above
            // throws.
            _doc.resetSearchIndexDBCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
