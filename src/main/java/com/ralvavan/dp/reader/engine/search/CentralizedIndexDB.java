package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.AVEDocument;

import org.sqlite.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The full-text index of the issues of one folder, in a database of its own there. Each indexed
 * page, PDF page or enrichment is a row of IndexPage under its key ("article/layout/spread/page",
 * enrichments "page key/#n"), attached to the page it shows on (Classe); its text (a page's own:
 * its caption) is in the full-text table IndexContent under the same rowid. An Issue row tells
 * whether an issue is complete, and whether its rows were copied from the search database it
 * ships.
 */
public class CentralizedIndexDB {

    private static final String DATABASE_NAME = "search-index.db";
    /**
     * Same values as the flags of android SQLiteDatabase: create if missing, read-write being 0,
     * and read only.
     */
    private static final int OPEN_READWRITE_CREATE = 0x10000000;
    private static final int OPEN_READONLY = 1;
    private static final String SNIPPET_START = "<b><font color=\"#73cdff\">";
    private static final String SNIPPET_END = "</font></b>";

    /**
     * One instance per folder string, guarded by the synchronized getInstance; two different
     * strings for one folder give two connections.
     */
    private static final Map<String, CentralizedIndexDB> sInstances = new HashMap<>();

    private final String _path;
    private SQLiteDatabase _db;

    /**
     * @return the index of the issues of that folder
     */
    public static synchronized CentralizedIndexDB getInstance(Context context, String folder) {
        CentralizedIndexDB instance = sInstances.get(folder);
        if (instance == null) {
            instance = new CentralizedIndexDB(new File(folder, DATABASE_NAME).getAbsolutePath());
            sInstances.put(folder, instance);
        }
        return instance;
    }

    private CentralizedIndexDB(String path) {
        _path = path;
    }

    public synchronized void openDatabase() {
        if (databaseIsOpen()) {
            return;
        }
        _db = SQLiteDatabase.openDatabase(_path, null, OPEN_READWRITE_CREATE);
        // Tables are made on each open when missing; IndexTerms lists the terms of IndexContent,
        // which queryIndexedWordsStartingWith reads.
        _db.execSQL("CREATE TABLE IF NOT EXISTS Issue (IssueId TEXT PRIMARY KEY, Copied INTEGER, IsComplete INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS IndexPage (IssueId TEXT, PageKey TEXT, PdfPath TEXT, PdfPage INTEGER, ImagePath TEXT,"
                + " Caption TEXT, Classe TEXT)");
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS IndexContent USING fts4(Content)");
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS IndexTerms USING fts4aux(IndexContent)");
    }

    public synchronized void closeDatabase() {
        if (_db != null) {
            _db.close();
            _db = null;
        }
    }

    public synchronized boolean databaseIsOpen() {
        return _db != null && _db.isOpen();
    }

    /**
     * @return the issue's row: its id, whether it was copied, whether it is complete (column 2)
     */
    public synchronized Cursor issueCursor(String issueId) {
        // Needs openDatabase first; the caller closes the cursor.
        return _db.rawQuery("SELECT IssueId, Copied, IsComplete FROM Issue WHERE IssueId = ?", new String[] {issueId});
    }

    /**
     * @return the keys of the issue already stored
     */
    public synchronized List<String> getIndexedPath(String issueId) {
        List<String> keys = new ArrayList<>();
        Cursor cursor = _db.rawQuery("SELECT PageKey FROM IndexPage WHERE IssueId = ?", new String[] {issueId});
        while (cursor.moveToNext()) {
            keys.add(cursor.getString(0));
        }
        cursor.close();
        return keys;
    }

    public synchronized void centralizeIssuePageAndText(String issueId, String key, String pdfPath, int pdfPage, String thumbnailPath, String caption,
                                                        String classe, String text) {
        insert(issueId, key, pdfPath, pdfPage, thumbnailPath, caption, classe, text);
    }

    /**
     * Stores a page of a magazine; its caption is its text.
     */
    public synchronized void centralizeIssuePage(String issueId, String key, String imagePath, String caption) {
        // The classe is the key itself, so a magazine page is attached to its own row.
        insert(issueId, key, null, -1, imagePath, caption, key, caption);
    }

    /**
     * Stores the text of a PDF element of the page classe.
     */
    public synchronized void centralizeIssueEnrichment(String issueId, String key, String pdfPath, int pdfPage, String classe, String text) {
        // Without image or caption, a hit on an enrichment takes them from the row of its page
        // classe.
        insert(issueId, key, pdfPath, pdfPage, null, null, classe, text);
    }

    private void insert(String issueId, String key, String pdfPath, int pdfPage, String imagePath, String caption, String classe, String text) {
        // Both rows go in one transaction, so a failure leaves neither row and each IndexContent
        // row keeps a matching IndexPage row.
        _db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("IssueId", issueId);
            values.put("PageKey", key);
            values.put("PdfPath", pdfPath);
            values.put("PdfPage", pdfPage);
            values.put("ImagePath", imagePath);
            values.put("Caption", caption);
            values.put("Classe", classe);
            long rowid = _db.insert("IndexPage", null, values);
            values.clear();
            // The full-text row takes the IndexPage rowid explicitly; the search joins on that
            // rowid.
            values.put("rowid", rowid);
            values.put("Content", text);
            _db.insert("IndexContent", null, values);
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
    }

    public synchronized void updateIndexedIssueIsComplete(String issueId, int isComplete) {
        // A new issue row starts with Copied 0; an existing one keeps its Copied value and only
        // IsComplete changes.
        _db.execSQL("INSERT OR IGNORE INTO Issue (IssueId, Copied, IsComplete) VALUES (?, 0, 0)", new Object[] {issueId});
        _db.execSQL("UPDATE Issue SET IsComplete = ? WHERE IssueId = ?", new Object[] {isComplete, issueId});
    }

    /**
     * Copies the pages of the search database an issue ships (tables Page and PageContent) in, and
     * marks the issue copied and complete.
     */
    public synchronized void copyIndexIssue(String databasePath, String issueId) {
        SQLiteDatabase shipped = SQLiteDatabase.openDatabase(databasePath, null, OPEN_READONLY);
        try {
            // Builds keys "article/layout/spread/page" like the stored ones; rowid pairs each page
            // with its text.
            Cursor cursor = shipped.rawQuery("SELECT ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || Page.PageId, PdfPath, IndexInPdf,"
                    + " PreviewPath, PageName, Content FROM Page JOIN PageContent ON Page.rowid = PageContent.rowid", null);
            while (cursor.moveToNext()) {
                // The key is also the classe, so copied pages are attached to themselves; the page
                // name becomes the caption.
                insert(issueId, cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(0), cursor.getString(5));
            }
            cursor.close();
        } finally {
            shipped.close();
        }
        // Written only after every row is copied, so an exception during the copy leaves no Issue
        // row.
        _db.execSQL("INSERT OR REPLACE INTO Issue (IssueId, Copied, IsComplete) VALUES (?, 1, 1)", new Object[] {issueId});
    }

    /**
     * Searches the issue for the words starting with the text, copying in first the search
     * database that it ships when it is not here yet. A hit is shown on the page it is attached
     * to, with that page's preview and name; hits on the pages of excludeResults are left out.
     */
    public synchronized List<SearchResult> getIssueSearchResults(String issueId, String text, List<SearchResult> excludeResults, AVEDocument document) {
        Cursor issue = issueCursor(issueId);
        // Any Issue row counts as present, even one not complete, and then nothing is copied.
        boolean known = issue.moveToFirst();
        issue.close();
        if (!known && document.hasSearchIndexDB()) {
            copyIndexIssue(document.getSearchDBPath(), issueId);
        }

        List<SearchResult> results = new ArrayList<>();
        // Joining on Classe gives each hit the preview and name of its page; a hit with no such
        // page row keeps its own.
        Cursor cursor = _db.rawQuery("SELECT hit.Classe, hit.PdfPath, hit.PdfPage, COALESCE(page.ImagePath, hit.ImagePath), COALESCE(page.Caption, hit.Caption),"
                + " snippet(IndexContent, ?, ?)"
                + " FROM IndexPage hit JOIN IndexContent ON hit.rowid = IndexContent.rowid"
                + " LEFT JOIN IndexPage page ON page.IssueId = hit.IssueId AND page.PageKey = hit.Classe"
                + " WHERE hit.IssueId = ? AND IndexContent MATCH ?", new String[] {SNIPPET_START, SNIPPET_END, issueId, text + "*"});
        while (cursor.moveToNext()) {
            SearchResult result = new SearchResult();
            // Classe must have four parts with integers at 0, 2 and 3: "4/L/2/1" gives article 4,
            // layout L, spread 2, page 1.
            String[] key = cursor.getString(0).split("/");
            result.searchedText = text;
            result.articleIndex = Integer.parseInt(key[0]);
            result.layout = key[1];
            result.spreadIndex = Integer.parseInt(key[2]);
            result.pageIndex = Integer.parseInt(key[3]);
            result.pdfPath = inDocument(document, cursor.getString(1));
            result.pdfPageIndex = cursor.getInt(2);
            result.previewPath = inDocument(document, cursor.getString(3));
            result.pageName = cursor.getString(4);
            result.snippet = cursor.getString(5);
            if (!isExcluded(result, excludeResults)) {
                results.add(result);
            }
        }
        cursor.close();
        return results;
    }

    /**
     * @return the absolute path of a path stored relative to the document's folder
     */
    private static String inDocument(AVEDocument document, String path) {
        // Paths already under the document folder are kept; relative ones are joined to it.
        if (path == null || path.startsWith(document.getDocumentPath())) {
            return path;
        }
        return new File(document.getDocumentPath(), path).getAbsolutePath();
    }

    private static boolean isExcluded(SearchResult result, List<SearchResult> excludeResults) {
        for (SearchResult excluded : excludeResults) {
            if (excluded.articleIndex == result.articleIndex && excluded.spreadIndex == result.spreadIndex && excluded.pageIndex == result.pageIndex
                    && String.valueOf(excluded.layout).equals(result.layout)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the indexed words of the folder's issues that start with the text, in order
     */
    public synchronized List<String> queryIndexedWordsStartingWith(String text) {
        List<String> words = new ArrayList<>();
        // Lowercased because fts4's default tokenizer stores terms in lower case. "Mar" compares
        // substr(term, 1, 3) with "mar"; col '*' gives one row per term over all columns.
        String prefix = text.toLowerCase();
        Cursor cursor = _db.rawQuery("SELECT term FROM IndexTerms WHERE col = '*' AND substr(term, 1, ?) = ? ORDER BY term",
                new String[] {String.valueOf(prefix.length()), prefix});
        while (cursor.moveToNext()) {
            words.add(cursor.getString(0));
        }
        cursor.close();
        return words;
    }
}
