package com.ralvavan.dp.reader.engine.search;

import android.content.Context;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the search index that the device builds for a document (ZaveIndexDB), creating its tables:
 * one Page row per indexed PDF page, its text in the full-text table PageContent under the same
 * rowid, and one Indexed row once the whole document is indexed. The tables are those of the
 * search databases that documents ship.
 */
public class SearchDatabaseOpenHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public SearchDatabaseOpenHelper(Context context, String path) {
        super(context, path, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Page (ArticleId INTEGER, LayoutCode TEXT, SpreadId INTEGER, PageId INTEGER, IndexInPdf INTEGER,"
                + " PdfPath TEXT, PreviewPath TEXT, PageName TEXT, IssueId TEXT)");
        // PageContent declares no key of its own. A page's text goes under the same rowid as its
        // Page row, so both inserts must use one rowid.
        db.execSQL("CREATE VIRTUAL TABLE PageContent USING fts4(Content)");
        db.execSQL("CREATE TABLE Indexed (IsIndexed INTEGER)");
    }

    /**
     * Empty on purpose here: raising VERSION calls this on an existing index, and that index then
     * keeps the tables it already has.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
