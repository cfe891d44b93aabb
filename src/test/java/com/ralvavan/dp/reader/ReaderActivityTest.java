package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.SampleIssue.drag;
import static com.ralvavan.dp.reader.SampleIssue.elements;
import static com.ralvavan.dp.reader.SampleIssue.readerView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The reader opened on the sample issue as the library opens it: its pages, their elements and
 * the swipes between them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderActivityTest {

    @Test
    public void startReaderOpensTheIssueAtItsFirstPage_withItsImageDecodedAtItsSize() throws Exception {
        // Install the issue first: the intent's document path points to this folder.
        File folder = SampleIssue.install(org.robolectric.RuntimeEnvironment.getApplication());
        Intent intent = SampleIssue.readerIntent();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(folder.getAbsolutePath(), intent.getStringExtra(ReaderActivity.EXTRA_DOCUMENT_PATH));
        // The title given to startReader arrives as an extra.
        assertEquals("Preparing", intent.getStringExtra(ReaderActivity.EXTRA_CONVERTING_ISSUE_POPUP_TITLE));

        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        SampleIssue.awaitImages();
        Pager pager = readerView(reader).getPager();
        assertEquals(0, pager.getArticleIndex());
        assertEquals(0, pager.getSpreadIndex());

        // The page is as wide as the screen's short side, its height in the page's ratio, centred.
        LayoutContainer container = pager.getCurrentPage().getLayoutContainer();
        assertEquals(480, container.getContentWidth());
        // A height of 640 for a width of 480 means the page has a 3:4 ratio.
        assertEquals(640, container.getContentHeight());
        // Centred vertically: (800 − 640) / 2 = 80.
        assertEquals(80, (int) container.getBounds().origin.y);

        // The image's frame (0.1, 0.05, 0.8, 0.35 of the page) holds a 800x600 picture decoded at a
        // half: the largest sample that keeps it at least the frame's size (384x224).
        LEImage image = elements(reader, LEImage.class).get(0);
        // 0.1 × 480 = 48.
        assertEquals(48, image.getLeft());
        // 0.05 × 640 = 32, below the page's top at 80.
        assertEquals(80 + 32, image.getTop());
        // 0.8 × 480 = 384, and 0.35 × 640 = 224.
        assertEquals(384, image.getWidth());
        assertEquals(224, image.getHeight());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) image.getChildAt(0)).getDrawable()).getBitmap();
        // 800 / 2 = 400 and 600 / 2 = 300. A quarter would give 200x150, smaller than the 384x224
        // frame.
        assertEquals(400, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }

    @Test
    public void swipesMoveBetweenPagesAndArticles_andBackClosesTheReader() throws Exception {
        SampleIssue.install(org.robolectric.RuntimeEnvironment.getApplication());
        ReaderActivity reader = SampleIssue.open().get();
        ReaderView view = readerView(reader);
        Pager pager = view.getPager();

        // Upwards: the next page of the article, with its sub-layouts.
        drag(view, 240, 600, 240, 200);
        assertEquals(0, pager.getArticleIndex());
        assertEquals(1, pager.getSpreadIndex());
        assertEquals(2, elements(reader, LESubLayout.class).size());

        // A short drag stays; a swipe to the left goes to the next article, from its first page.
        drag(view, 460, 50, 400, 50);
        assertEquals(1, pager.getSpreadIndex());
        drag(view, 460, 50, 100, 50);
        assertEquals(1, pager.getArticleIndex());
        assertEquals(0, pager.getSpreadIndex());
        // No article before the first, nor after the last page of an article.
        drag(view, 240, 790, 240, 700);
        drag(view, 240, 790, 240, 100);
        drag(view, 240, 790, 240, 100);
        // Still spread 1: the second full swipe, past the article's last page, stays on it.
        assertEquals(1, pager.getSpreadIndex());
        // A swipe to the right goes back to the first article.
        drag(view, 100, 790, 460, 790);
        assertEquals(0, pager.getArticleIndex());

        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void anIssueFolderWithoutDocumentShowsTheErrorAndCloses() throws Exception {
        File folder = SampleIssue.install(org.robolectric.RuntimeEnvironment.getApplication());
        // The assertTrue makes sure the file existed and was removed.
        assertTrue(new File(folder, "document.json").delete());

        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, SampleIssue.readerIntent()).setup().get();
        assertEquals(reader.getString(R.string.afdpreader_document_error), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
        // No ReaderView was set as content: the helper gets no child, so the instanceof is false.
        assertFalse(readerView(reader) instanceof ReaderView);
    }
}
