/*
 * Tests ZaveIndex indexing and search over issues written into a temporary folder as a generated
 * document.json. Each test opens an index and may install a PriorityListener, which records the
 * progress sent to its ResultReceiver and can stop the run. It then calls indexIssue and checks
 * isAlreadyIndexed and the search results. The third test also builds an SQLite search database
 * inside the issue, and checks that both ZaveIndex and ZaveIndexDB find its page. Every test ends
 * with the static ZaveIndex.release.
 */
package com.ralvavan.dp.reader.engine.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.services.search.listeners.PriorityListener;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The full-text index of an issue: the centralized one (ZaveIndex) and the per-document one
 * (ZaveIndexDB), over the PDF SDK stand-in that refuses every document.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaveIndexTest {

    /**
     * Markup placed before a matched word in a snippet; the word is then closed by </font></b>, as
     * the snippet assertions show.
     */
    private static final String MARK = "<b><font color=\"#73cdff\">";

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private final Context _context = RuntimeEnvironment.getApplication();

    /**
     * TemporaryFolder.newFolder throws when the folder already exists, so each test can build only
     * one document. The folder is issues/content_issue7, and the JSON is written to it as UTF-8
     * document.json.
     */
    private AVEDocument document(String json) throws Exception {
        File folder = _tmp.newFolder("issues", "content_issue7");
        FileUtils.writeStringToFile(new File(folder, "document.json"), json, StandardCharsets.UTF_8);
        return AVEDocument.open(folder.getAbsolutePath());
    }

    /**
     * The extra text is spliced in raw, so when it is not empty it must start with a comma. For
     * example, spread("Editorial", "") gives {"size": [768, 1024], "caption": "Editorial",
     * "preview": "p/Editorial.png"}.
     */
    private static String spread(String caption, String extra) {
        return "{\"size\": [768, 1024], \"caption\": \"" + caption + "\", \"preview\": \"p/" + caption + ".png\"" + extra + "}";
    }

    /**
     * The spreads go into one vertical layout, which the search results report as layout code "V".
     */
    private static String article(String... spreads) {
        return "{\"layouts\": [{\"orientation\": \"vertical\", \"spreads\": [" + String.join(",", spreads) + "]}]}";
    }

    /** Keeps the progress it is sent, and stops the indexing at its call number stopAt (from 1). */
    private static class Listener implements PriorityListener {
        /**
         * Every progress value received, in arrival order.
         */
        final List<Integer> _progress = new ArrayList<>();
        final int _stopAt;
        /**
         * Count of stopIndexation calls. Since the first call makes it 1, a stopAt of 0 never
         * matches and Listener(0) never stops the run.
         */
        int _calls;

        Listener(int stopAt) {
            _stopAt = stopAt;
        }

        @Override
        public ResultReceiver getResultReceiver() {
            // With a null Handler, ResultReceiver.send calls onReceiveResult directly on the
            // sending thread, so the progress is recorded before indexIssue returns.
            return new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Only result code 4 is expected; any other code fails the test inside the
                    // callback.
                    assertEquals(4, resultCode);
                    _progress.add(resultData.getInt("AndroidRalvavan.IndexationInProgress"));
                }
            };
        }

        @Override
        public boolean stopIndexation() {
            // The pre-increment makes the first call number 1, so Listener(2) returns true on its
            // second call.
            return ++_calls == _stopAt;
        }
    }

    @Test
    public void magazineIsIndexedWithProgress_resumedBySkippingStoredPages_thenSearchedAndCompleted() throws Exception {
        // The first article holds a Cover spread with a PDF element and an Editorial spread. The
        // second article holds the single Ocean life spread.
        AVEDocument doc = document("{\"type\": \"mag\", \"articles\": ["
                + article(spread("Cover", ", \"elements\": [{\"type\": \"pdf\", \"file\": \"pdf/a.pdf\"}]"), spread("Editorial", ""))
                + "," + article(spread("Ocean life", "")) + "]}");
        ZaveIndex index = new ZaveIndex(_context, doc);
        index.open();

        // Stopped for another issue before the second article: not complete.
        Listener first = new Listener(2);
        index.setPriorityListener(first);
        index.indexIssue();
        assertEquals(List.of(50, 100), first._progress);
        assertFalse(index.isAlreadyIndexed());

        // This rerun never stops, so it completes; it reports three values where the stopped run
        // reported two.
        Listener second = new Listener(0);
        index.setPriorityListener(second);
        index.indexIssue();
        assertEquals(List.of(50, 100, 100), second._progress);
        assertTrue(index.isAlreadyIndexed());

        // The first article's pages were stored once; the PDF element's text, which only the SDK
        // reads, was refused and is not there.
        List<SearchResult> covers = index.search("cov", Collections.<SearchResult>emptyList());
        assertEquals(1, covers.size());
        // The last searched term is kept in static state and read back through the static
        // getSearchedText.
        assertEquals("cov", ZaveIndex.getSearchedText());
        SearchResult ocean = index.search("ocean", Collections.<SearchResult>emptyList()).get(0);
        // Ocean life is the first spread of the second article, so its article index is 1 and its
        // spread index is 0.
        assertEquals(1, ocean.articleIndex);
        assertEquals("V", ocean.layout);
        assertEquals(0, ocean.spreadIndex);
        assertEquals("Ocean life", ocean.pageName);
        // The spread's relative preview p/Ocean life.png is resolved against the document folder.
        assertEquals(new File(doc.getDocumentPath(), "p/Ocean life.png").getAbsolutePath(), ocean.previewPath);
        assertEquals(MARK + "Ocean</font></b> life", ocean.snippet);
        // Results passed as the second argument are left out, so searching again with ocean
        // already listed returns nothing.
        assertTrue(index.search("ocean", List.of(ocean)).isEmpty());
        // The prefix "Oc" is matched against the stored word, which is returned in lower case.
        assertEquals(List.of("ocean"), index.queryIndexedWordsStartingWith("Oc"));
        ZaveIndex.release();
    }

    @Test
    public void pdfIssueStopsAtTheSdkRefusalAndStaysIncomplete() throws Exception {
        AVEDocument doc = document("{\"type\": \"pdf\", \"articles\": ["
                + article(spread("1", ", \"background\": [{\"type\": \"pdf\", \"file\": \"pdf/a.pdf\"}]")) + "]}");
        // Only a PDF header line is written, so the file exists on disk; opening it is still
        // refused.
        FileUtils.writeStringToFile(new File(doc.getDocumentPath(), "pdf/a.pdf"), "%PDF-1.4\n", StandardCharsets.US_ASCII);
        ZaveIndex index = new ZaveIndex(_context, doc);
        index.open();
        Listener listener = new Listener(0);
        index.setPriorityListener(listener);

        index.indexIssue();

        // The run reports a single value, 100, yet the issue is not marked as indexed.
        assertEquals(List.of(100), listener._progress);
        assertFalse(index.isAlreadyIndexed());
        assertTrue(index.search("1", Collections.<SearchResult>emptyList()).isEmpty());
        ZaveIndex.release();
    }

    @Test
    public void shippedSearchDatabaseIsCopiedInAndSearched_andSearchedByTheDocumentsOwnIndex() throws Exception {
        // searchDB names a database file relative to the document folder.
        AVEDocument doc = document("{\"type\": \"pdf\", \"searchDB\": \"search/index.db\", \"articles\": ["
                + article(spread("1", ", \"background\": [{\"type\": \"pdf\", \"file\": \"pdf/a.pdf\"}]")) + "]}");
        File shipped = new File(doc.getDocumentPath(), "search/index.db");
        assertTrue(shipped.getParentFile().mkdirs());
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(shipped, null);
        // Each PageContent row pairs with a Page row through its rowid. The single Page insert
        // gets rowid 1 from SQLite, matching the explicit rowid 1 given to the content row.
        db.execSQL("CREATE TABLE Page (ArticleId INTEGER, LayoutCode TEXT, SpreadId INTEGER, PageId INTEGER, IndexInPdf INTEGER,"
                + " PdfPath TEXT, PreviewPath TEXT, PageName TEXT, IssueId TEXT)");
        db.execSQL("CREATE VIRTUAL TABLE PageContent USING fts4(Content)");
        db.execSQL("INSERT INTO Page VALUES (0, 'B', 0, 0, 3, 'pdf/a.pdf', 'p/1.png', '1', 'issue7')");
        db.execSQL("INSERT INTO PageContent (rowid, Content) VALUES (1, 'The oceans are deep')");
        db.close();
        String pdf = new File(doc.getDocumentPath(), "pdf/a.pdf").getAbsolutePath();

        ZaveIndex index = new ZaveIndex(_context, doc);
        index.open();
        // No PriorityListener is set before this run.
        index.indexIssue();
        SearchResult copied = index.search("ocean", Collections.<SearchResult>emptyList()).get(0);
        // The stored relative PdfPath comes back absolute, and pdfPageIndex comes from the
        // IndexInPdf column (3).
        assertEquals(pdf, copied.pdfPath);
        assertEquals(3, copied.pdfPageIndex);
        assertEquals("The " + MARK + "oceans</font></b> are deep", copied.snippet);
        assertTrue(index.isAlreadyIndexed());
        ZaveIndex.release();

        // A separate ZaveIndexDB instance searches the same document's index.
        ZaveIndexDB own = new ZaveIndexDB(_context, doc);
        own.open();
        SearchResult found = own.search(_context, doc, "ocean").get(0);
        // Here the path is joined with "/" onto getDocumentPath, not built through File.
        assertEquals(doc.getDocumentPath() + "/pdf/a.pdf", found.pdfPath);
        assertEquals("The " + MARK + "oceans</font></b> are deep", found.snippet);
        // ZaveIndexDB.search also updates the searched text that ZaveIndex exposes statically.
        assertEquals("ocean", ZaveIndex.getSearchedText());
        own.close();
        ZaveIndex.release();
    }
}
