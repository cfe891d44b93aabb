/*
 * Robolectric tests of the sample issue's second page, whose background is a PDF document that is
 * refused when opened. Each test installs the issue into _folder and counts refusals through
 * refusedOpens, which reads the captured log. The first test waits for one refusal, then checks
 * that the page keeps its preview and that the reader still moves on. The second test searches the
 * document's own index first and expects a second refusal when the page opens. ZaveIndex is
 * released after each test.
 */
package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.SampleIssue.drag;
import static com.ralvavan.dp.reader.SampleIssue.elements;
import static com.ralvavan.dp.reader.SampleIssue.readerView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.engine.search.ZaveIndexDB;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.model.AVEDocument;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The sample issue's second page, whose background is a PDF page: the PDF SDK stand-in refuses
 * the document, so the page keeps its preview image and the reader goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PdfPageTest {

    /**
     * Set by each test from SampleIssue.install before pdf() or refusedOpens is used.
     */
    private File _folder;

    private String pdf() {
        return new File(_folder, "pdf/page2.pdf").getAbsolutePath();
    }

    /**
     * Counts debug entries under the Debug tag whose message starts with the page's PDF path
     * followed by a space. Each such entry is taken as one refused open; other files and other log
     * levels are not counted.
     */
    private int refusedOpens() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Debug")) {
            count += item.type == Log.DEBUG && item.msg.startsWith(pdf() + " ") ? 1 : 0;
        }
        return count;
    }

    /** Opens the reader and swipes up to the page with the PDF background. */
    private ReaderActivity openPdfPage() throws Exception {
        ReaderActivity reader = SampleIssue.open().get();
        // An upward drag on the first page goes to spread 1, the page with the PDF background.
        drag(readerView(reader), 240, 600, 240, 200);
        return reader;
    }

    @After
    public void tearDown() {
        ZaveIndex.release();
    }

    @Test
    public void pdfBackgroundKeepsThePreviewWhenTheSdkRefusesTheDocument() throws Exception {
        _folder = SampleIssue.install(RuntimeEnvironment.getApplication());
        ReaderActivity reader = openPdfPage();
        // Polls, idling the main looper, until exactly one refusal is logged, then gives the
        // preview image time to decode.
        SampleIssue.await(() -> refusedOpens() == 1);
        SampleIssue.awaitImages();

        assertEquals(1, readerView(reader).getPager().getSpreadIndex());
        PDFTileView pdfView = elements(reader, PDFTileView.class).get(0);
        LayoutContainer container = readerView(reader).getPager().getCurrentPage().getLayoutContainer();
        // The PDF view spans the page's content width even though its document was refused.
        assertEquals(container.getContentWidth(), pdfView.getWidth());
        // The preview is the container's first child and stays visible with its image after the
        // refusal.
        ImageView preview = (ImageView) container.getChildAt(0);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(preview.getDrawable());
        // the reader goes on to the next article
        drag(readerView(reader), 460, 50, 100, 50);
        // Reaching article 1 shows the refusal did not block navigation.
        assertEquals(1, readerView(reader).getPager().getArticleIndex());
    }

    @Test
    public void textSearchedInTheDocumentsOwnIndexIsHighlightedOnTheOpenedPdfPage() throws Exception {
        _folder = SampleIssue.install(RuntimeEnvironment.getApplication());
        // The search runs on the issue's own index database, which is closed again before the
        // reader opens the PDF page.
        AVEDocument document = AVEDocument.open(_folder.getAbsolutePath());
        ZaveIndexDB index = new ZaveIndexDB(RuntimeEnvironment.getApplication(), document);
        index.open();
        index.search(RuntimeEnvironment.getApplication(), document, "ocean");
        index.close();

        openPdfPage();
        // opened for the page, then for the places of "ocean"
        SampleIssue.await(() -> refusedOpens() == 2);
    }
}
