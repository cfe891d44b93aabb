/*
 * Builds and queries a full-text search index for one issue, stored in a CentralizedIndexDB
 * obtained for the parent folder of the document folder. The context constructors derive an issue
 * id from the folder name and obtain the database; open must come before indexIssue, because both
 * indexers do nothing unless the database is open. Indexing walks articles, layouts and pages,
 * pulls text out of PDF elements through Zaltero, and stores each page under a slash-separated
 * key, so a later run skips keys already stored. Progress goes to the priority listener, which can
 * also stop a run after any article. The searched text is a static field shared by every instance.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.services.search.listeners.PriorityListener;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFTextPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZaveIndex {

    private static final String TAG = "ZaveIndex_Debug";
    /**
     * Gates only the debug logs in indexIssue; the timing logs at the end of both indexers are
     * always written.
     */
    private static final Boolean ENABLE_LOG = false;
    /**
     * When enabled, a search index bundled with the document is copied into the centralized database
     * instead of generating the index.
     */
    private static final Boolean ENABLE_CA_DB_COPY = false;

    /**
     * Stays null with the AVEDocument-only constructor, which is why isAlreadyIndexed, search and
     * queryIndexedWordsStartingWith check it first.
     */
    private CentralizedIndexDB _centralizedIndexDB;
    private String _issueId;
    /**
     * Static, so the last text passed to search is visible through getSearchedText from every
     * instance.
     */
    private static String _searchedText;
    private PriorityListener _priorityListener;
    private AVEDocument _aveDocument;
    /**
     * Set only by the context constructors; open uses it to refuse to run when no database was
     * obtained.
     */
    private boolean _DBInitialized;
    /**
     * Set only through the Context plus AVEDocument constructor, so it stays false for the other
     * two constructors.
     */
    private boolean _hasExistingDB;
    private String _existingDatabasePath;

    public static String getSearchedText() {
        return _searchedText;
    }

    public static void setSearchedText(String searchedText) {
        ZaveIndex._searchedText = searchedText;
    }

    /**
     * Release the current searched text
     */
    public static void release() {
        // Resets to an empty string rather than null.
        ZaveIndex._searchedText = "";
    }

    /**
     * Records whether a bundled index exists before obtaining the database, so indexIssue can
     * later choose between copying and generating.
     */
    public ZaveIndex(@NonNull Context context, @NonNull AVEDocument aveDoc) {
        initialize(context, aveDoc);
    }

    /**
     * No document is kept here, so indexIssue only logs an error, and search hands a null document
     * to the database.
     */
    public ZaveIndex(@NonNull Context context, @NonNull String magFbValidatedFolder) {
        initialize(context, magFbValidatedFolder);
    }

    /**
     * Gives no database; only the document-based checks such as haveToCentralizedDoc work with
     * this instance.
     */
    public ZaveIndex(@NonNull AVEDocument aveDoc) {
        _aveDocument = aveDoc;
    }

    private void initialize(@NonNull Context context, @NonNull AVEDocument aveDoc) {
        _aveDocument = aveDoc;
        checkExistingDB(aveDoc);
        initialize(context, aveDoc.getDocumentPath());
    }

    private void initialize(@NonNull Context context, @NonNull String aveDocumentPath) {
        _DBInitialized = true;
        _issueId = getIssueNameFromAveDocFolder(aveDocumentPath);
        _centralizedIndexDB = CentralizedIndexDB.getInstance(context, getCacheFolderFromAveDoc(aveDocumentPath));
    }

    private void checkExistingDB(@NonNull AVEDocument aveDoc) {
        if (aveDoc.hasSearchIndexDB()) {
            _hasExistingDB = true;
            _existingDatabasePath = aveDoc.getSearchDBPath();
        }
    }

    private String getCacheFolderFromAveDoc(@NonNull String aveDocPath) {
        // Example: "/data/issues/mag_1234" gives "/data/issues". A path with no parent makes
        // getParentFile return null, and the call then throws.
        return new File(aveDocPath).getParentFile().getAbsolutePath();
    }

    private String getIssueNameFromAveDocFolder(@NonNull String aveDocFolderPath) {
        String folderName = new File(aveDocFolderPath).getName();
        // Example: "mag_1234" splits into two parts and gives "1234"; "a_b_c" and "issue" keep the
        // whole name. String.split drops trailing empty parts, so "mag_" has one part and is
        // returned unchanged.
        String[] parts = folderName.split("_");
        // A folder name made of 2 parts holds the issue name in the second one
        return parts.length == 2 ? parts[1] : folderName;
    }

    public void open() {
        if (_DBInitialized) {
            _centralizedIndexDB.openDatabase();
        }
        else {
            Log.e(TAG, "Do not try to open database with Zave(AveDocument) constructor");
        }
    }

    public void close() {
        _centralizedIndexDB.closeDatabase();
    }

    public void setPriorityListener(PriorityListener priorityListener) {
        _priorityListener = priorityListener;
    }

    public boolean isAlreadyIndexed() {
        boolean isAlreadyIndexed = false;

        if (_centralizedIndexDB != null) {
            Cursor indexedIssueCursor = _centralizedIndexDB.issueCursor(_issueId);
            // Column 2 holds the completion flag that updateIndexedIssueIsComplete writes as 1. An
            // issue with no row, or a partial run, reads as not indexed.
            if (indexedIssueCursor.moveToFirst() && indexedIssueCursor.getInt(2) == 1)
                isAlreadyIndexed = true; // indexed issue in the db and is entierely indexed
            indexedIssueCursor.close();
        }
        else {
            Log.e(TAG, "Do not try to open database with Zave(AveDocument) constructor");
        }

        return isAlreadyIndexed;
    }

    /**
     * Check if the AVEDocument have bundle index in it
     * @return true if the document has a bundled search index database
     */
    public boolean hasExistingDB() {
        return _hasExistingDB;
    }

    /**
     * Check if the AVEDocument have to be centralized in the index database
     * @return true if the document has a bundled search index database or the AveDocType is Pdf or Mag
     */
    public boolean haveToCentralizedDoc() {
        Constants.AVEDocumentType aveDocumentType = _aveDocument.getDocumentType();
        // Reads the document directly, so this check also works with the AVEDocument-only
        // constructor.
        return _aveDocument.hasSearchIndexDB()
            || aveDocumentType.equals(Constants.AVEDocumentType.AVEDocumentTypePdf)
            || aveDocumentType.equals(Constants.AVEDocumentType.AVEDocumentTypeMag);
    }

    public void indexIssue() {

        if (_aveDocument != null) {
            // A bundled index is never regenerated; with the copy flag off, nothing happens for
            // such documents.
            if (_hasExistingDB) {
                if (ENABLE_CA_DB_COPY)
                    _centralizedIndexDB.copyIndexIssue(_existingDatabasePath, _issueId);
            }
            else if (!isAlreadyIndexed()) {
                if (_aveDocument.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypePdf)) {
                    if (ENABLE_LOG)
                        Log.d(TAG, "Create Index for PDF");
                    createIndexPDF();
                }
                else if (_aveDocument.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypeMag)) {
                    if (ENABLE_LOG)
                        Log.d(TAG, "Create Index for MAG");
                    createIndexMAG();
                }
            }
        }
        else {
            Log.e(TAG,
                "Cannot index issue with the the Zave(AveDocument) or Zave(Context, String) constructors");
        }
    }

    private void setProgressToReader(int progress) {
        if (_priorityListener != null && _priorityListener.getResultReceiver() != null ) {
            Bundle data = new Bundle();
            data.putInt("AndroidRalvavan.IndexationInProgress", progress);
            // Progress is sent with result code 4 under the key above. Nothing is sent when there
            // is no listener or no receiver.
            _priorityListener.getResultReceiver().send(4, data);
        }
    }

    private boolean isNewPriorityRetrievedFromService() {
        // Polled once per article, so a stop request takes effect only between articles, never
        // within one.
        return _priorityListener != null && _priorityListener.stopIndexation();
    }

    /**
     * Every exception from Zaltero or the database lands in the catch at the end, which aborts the
     * whole run without marking the issue complete. Pages stored before the failure stay in the
     * database and are skipped on the next run.
     */
    private void createIndexPDF() {
        try {
            if (_centralizedIndexDB.databaseIsOpen()) {
                // currentThreadTimeMillis measures CPU time used by this thread, not elapsed
                // wall-clock time.
                long initialTime = SystemClock.currentThreadTimeMillis();

                List<String> indexedPages = _centralizedIndexDB.getIndexedPath(_issueId);

                int currentPage = 0;
                boolean isNewPriorityRetrieved = false;
                // Counts articles, not pages, so progress moves once per article. Example: 3
                // articles send 33, 66, 100. With no articles the loop never divides.
                int totalPage = _aveDocument.getArticles().size();

                for (Article article : _aveDocument.getArticles()) {

                    currentPage++;
                    // Progress is sent before the stop check, so a stopped run reports the article
                    // it then skips.
                    setProgressToReader(currentPage * 100 / totalPage);
                    isNewPriorityRetrieved = isNewPriorityRetrievedFromService();
                    if (isNewPriorityRetrieved) {
                        break;
                    }

                    for (Layout layout : article.getLayouts()) {
                        for (Page page : layout.getPages()) {
                            // Only Spread pages are indexed; other page kinds are passed over.
                            if (page instanceof Spread) {
                                // Counts every background element, PDF or not, because the
                                // increment sits outside the type check; it is the per-spread
                                // position used in the key and thumbnail lookup.
                                int bgIndex = 0;
                                for (LayoutElementDescription layoutElement : page
                                    .getBackgroundElements()) {
                                    if (layoutElement instanceof LEBackgroundPDFDescription
                                        && page instanceof Spread) {
                                        int articleIndex = ((Spread) page).getArticleIndex();
                                        int pageIndex = ((Spread) page).getIndexInArticle();

                                        // Key is article/letter/page-in-article/background. This
                                        // method is reached only for PDF documents, so the letter
                                        // is always B. Example: article 2, page 0, second
                                        // background gives "2/B/0/1".
                                        final String pdfFakePageClasse = articleIndex
                                            + "/"
                                            + (_aveDocument.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf ? "B"
                                                : (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL ? "V"
                                                    : (layout.getLayoutDescription()
                                                        .getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL ? "H"
                                                        : "B"))) + "/"
                                            + pageIndex + "/" + bgIndex;

                                        // Keys already stored are skipped without opening the PDF.
                                        if (!indexedPages.contains(pdfFakePageClasse)) {
                                            String pageCaption = SpreadHelper.getPageCaptionForDisplay(
                                                (Spread) page, bgIndex);

                                            String pdfPath = ((LEBackgroundPDFDescription) layoutElement).getFileSource().getAbsoluteFilePath();
                                            int layoutElementPageIndex = ((LEBackgroundPDFDescription) layoutElement)
                                                .getPageIndex();

                                            String textParsed = null;
                                            PDFTextPage pdfTextPage = null;
                                            PDFPage pdfPage = null;
                                            ZalteroUtils.DocumentHolder zalteroDocument = null;

                                            // There is no catch here, so a parse failure still
                                            // closes the document and then aborts the whole run
                                            // through the outer catch.
                                            try {
                                                zalteroDocument = ZalteroUtils.createDocumentFromPath(pdfPath);

                                                pdfPage = ZalteroUtils.getParsedPage(zalteroDocument, layoutElementPageIndex, true);

                                                pdfTextPage = PDFTextPage.create(pdfPage);
                                                textParsed = pdfTextPage.getChars(/* charIndex= */0, pdfTextPage.countChars());
                                            }
                                            finally {
                                                // Resources are released in reverse order of
                                                // creation: text page, then page, then document.
                                                // Each one is released only if the ones it depends
                                                // on were created.
                                                if (zalteroDocument != null && zalteroDocument._document != null) {
                                                    if (pdfPage != null) {
                                                        if (pdfTextPage != null) {
                                                            pdfTextPage.release();
                                                        }
                                                        zalteroDocument.closePage(pdfPage);
                                                    }
                                                    zalteroDocument.close();
                                                }
                                            }
                                            // Pages with no text are not stored, so their keys
                                            // never enter the indexed list, and they are parsed
                                            // again on every run.
                                            if (!TextUtils.isEmpty(textParsed)) {
                                                String thumbpathList = ((Spread) page)
                                                    .getThumbnailFilePath();
                                                if (!TextUtils.isEmpty(thumbpathList)
                                                    && thumbpathList.contains(";")) {
                                                    // The thumbnail field may hold one path per
                                                    // background, separated by semicolons. Example:
                                                    // "a.jpg;b.jpg" with bgIndex 1 gives "b.jpg". An
                                                    // index past the end keeps the whole string.
                                                    String[] thumbpaths = thumbpathList.split(";");
                                                    if (bgIndex < thumbpaths.length)
                                                        thumbpathList = thumbpaths[bgIndex];
                                                }
                                                // Stored paths are made relative by removing the
                                                // document folder prefix; a spread may have no thumbnail.
                                                String thumbpath = thumbpathList == null ? null : thumbpathList.replace(_aveDocument.getDocumentPath(),
                                                    "");

                                                // The same key is passed in both key positions.
                                                _centralizedIndexDB.centralizeIssuePageAndText(_issueId,
                                                    pdfFakePageClasse, pdfPath,
                                                    layoutElementPageIndex, thumbpath, pageCaption,
                                                    pdfFakePageClasse, textParsed);
                                            }
                                        }
                                    }
                                    bgIndex++;
                                }
                            }
                        }
                    }
                }

                // The issue is marked complete only when no stop was requested, so
                // isAlreadyIndexed stays false and the next indexIssue resumes.
                if (!isNewPriorityRetrieved) {
                    setProgressToReader(100);
                    _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
                    long finalTime = SystemClock.currentThreadTimeMillis();
                    long totalTime = finalTime - initialTime;
                    Log.e("Search_Debug", ">>> Time to create index PDF " + totalTime);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the PDF indexer, failures while parsing one element are caught inside
     * indexEnrichmentText, so only database errors abort this run.
     */
    public void createIndexMAG() {

        try {
            if (_centralizedIndexDB.databaseIsOpen()) {
                long initialTime = SystemClock.currentThreadTimeMillis();

                List<String> indexMagPages = _centralizedIndexDB.getIndexedPath(_issueId);

                int currentPage = 0;
                boolean isNewPriorityRetrieved = false;
                int totalPage = _aveDocument.getArticles().size();


                // A 1-based running count over every page of the document, skipped pages included,
                // used as the caption when a page has none.
                int pageCaptionIndex = 1;
                for (Article article : _aveDocument.getArticles()) {

                    currentPage++;
                    setProgressToReader(currentPage * 100 / totalPage);
                    isNewPriorityRetrieved = isNewPriorityRetrievedFromService();
                    if (isNewPriorityRetrieved) {
                        break;
                    }

                    for (Layout layout : article.getLayouts()) {

                        String landscapeFakePageClasse = "H";
                        if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)
                            landscapeFakePageClasse = "V";
                        else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)
                            landscapeFakePageClasse = "H";

                        int spreadPosition = 0;
                        for (Page page : layout.getPages()) {
                            // Letter is V or H by layout orientation, B for any other orientation.
                            String portraitFakePageClasse = "B";
                            int articleIndex = page.getArticleIndex();
                            int layoutIndex = page.getIndexInArticle();
                            if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)
                                portraitFakePageClasse = "V";
                            else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)
                                portraitFakePageClasse = "H";

                            // Example: article 3, vertical layout, index in article 1, first page
                            // of the layout gives "3/V/1/0". spreadPosition restarts at 0 for each
                            // layout.
                            String classePage = articleIndex + "/" + portraitFakePageClasse + "/"
                                + layoutIndex + "/" + spreadPosition;


                            if (!indexMagPages.contains(classePage)) {
                                String pageCaption = SpreadHelper.getPageCaptionForDisplay(page,
                                    spreadPosition);
                                if (TextUtils.isEmpty(pageCaption)) {
                                    pageCaption = Integer.toString(pageCaptionIndex);
                                }
                                // Stored as a path relative to the document folder by removing its
                                // prefix.
                                String imagePath = page.getPreviewFilePath().replace(_aveDocument.getDocumentPath(),
                                    "");

                                // The page row is stored before its text, so a page whose elements
                                // yield no text is still recorded and skipped on later runs.
                                _centralizedIndexDB.centralizeIssuePage(_issueId, classePage, imagePath, pageCaption);

                                indexEnrichmentText(page, 0, classePage, classePage, indexMagPages);
                            }
                            spreadPosition++;
                            pageCaptionIndex++;
                        }
                    }
                }
                if (!isNewPriorityRetrieved) {
                    setProgressToReader(100);
                    _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
                    long finalTime = SystemClock.currentThreadTimeMillis();
                    long totalTime = finalTime - initialTime;
                    Log.e("Search_Debug", ">>> Time to create index MAG " + totalTime);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively stores the text of every PDF element on a page, including those in nested
     * sub-layouts. classe stays the top-level page key stored as the parent of each entry, while
     * classeNum grows with each nesting level to form the entry's own key.
     */
    public void indexEnrichmentText(Page page, int enrichmentIndex, String classe, String classeNum, List<String> indexedPages) {

        int layoutIndex = 0;
        // Advances only when an element's text is stored. Example: PDF elements with text, empty,
        // and text again get "#0" and "#1", with no gap.
        int enrichIndex = enrichmentIndex;
        for (LayoutElementDescription element : page.getLayoutElements()) {
            if (element instanceof LEPDFDescription) {
                // Example: page key "3/V/1/0" gives "3/V/1/0/#0" for the first stored element.
                String enrichClasse = classeNum + "/#" + enrichIndex;

                String pdfFilePath = ((LEPDFDescription) element).getFileSource().getAbsoluteFilePath();
                int pageIndex = ((LEPDFDescription) element).getPageIndex();

                String textParsed = null;
                PDFPage pdfPage = null;
                PDFTextPage pdfTextPage = null;
                ZalteroUtils.DocumentHolder zalteroDocument = null;
                try {

                    zalteroDocument = ZalteroUtils.createDocumentFromPath(pdfFilePath);

                    pdfPage = ZalteroUtils.getParsedPage(zalteroDocument, pageIndex, true);

                    pdfTextPage = PDFTextPage.create(pdfPage);
                    textParsed = pdfTextPage.getChars(/* charIndex= */0, pdfTextPage.countChars());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Errors while closing are swallowed too, so one bad PDF does not stop the
                    // rest of the page.
                    try {
                        if (zalteroDocument != null && zalteroDocument._document != null) {
                            if (pdfPage != null) {
                                if (pdfTextPage != null) {
                                    pdfTextPage.release();
                                }
                                zalteroDocument.closePage(pdfPage);
                            }
                            zalteroDocument.close();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(textParsed)) {
                    _centralizedIndexDB.centralizeIssueEnrichment(_issueId, enrichClasse,
                        pdfFilePath, pageIndex, classe, textParsed);

                    enrichIndex++;
                }
            }
            else if (element instanceof LESubLayoutDescription) {
                // layoutIndex counts inner pages across all sub-layouts of this page, while
                // spreadPosition restarts for each sub-layout. Example: sub-layouts of 2 and 1
                // pages give "/#0/N/0/0", "/#1/N/1/0", "/#2/N/0/0". Inner element numbering
                // restarts at 0.
                int spreadPosition = 0;
                for (Page innerPage : ((LESubLayoutDescription) element).getPages()) {
                    indexEnrichmentText(innerPage, 0, classe, classeNum + "/#" + layoutIndex
                        + "/N/" + spreadPosition + "/0", indexedPages);
                    layoutIndex++;
                    spreadPosition++;
                }
            }
        }
    }

    /**
     * Synchronized on this instance, so concurrent searches on it run one at a time. The database
     * is opened on every call. Without a database the result is an empty list and the shared
     * searched text is left unchanged.
     */
    public synchronized List<SearchResult> search(String text, List<SearchResult> excludeResults) {

        List<SearchResult> results = new ArrayList<SearchResult>();
        if (_centralizedIndexDB != null) {
            _centralizedIndexDB.openDatabase();
            _searchedText = text;
            results = _centralizedIndexDB.getIssueSearchResults(_issueId, text, excludeResults, _aveDocument);
        }

        return results;
    }

    /**
     * Search in the {@link com.ralvavan.dp.reader.engine.search.CentralizedIndexDB} the words indexed
     * starting with the text to return the list of autocompletion.
     * If no index database is available, this method return null.
     */
    @Nullable
    public List<String> queryIndexedWordsStartingWith(@NonNull String text) {
        // No database means null here, which the annotation signals.
        if (_centralizedIndexDB == null) {
            return null;
        }

        _centralizedIndexDB.openDatabase();
        return _centralizedIndexDB.queryIndexedWordsStartingWith(text);
    }

    public void setIndexIssueCompleted() {
        // Does nothing when the database is not open, so the issue stays incomplete and
        // isAlreadyIndexed keeps returning false.
        if (_centralizedIndexDB.databaseIsOpen()) {
            _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
        }
    }
}
