package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.SampleIssue.drag;
import static com.ralvavan.dp.reader.SampleIssue.elements;
import static com.ralvavan.dp.reader.SampleIssue.readerView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-layouts of the sample issue's second page: a vertical one (a 384x320 frame over
 * 384x1280 of content, three "chapters" markers) and a horizontal one (384x160 over 1280x160,
 * four "gallery" markers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubLayoutTest {

    private ReaderActivity _reader;
    private ReaderView _view;

    @Before
    public void openSecondPage() throws Exception {
        SampleIssue.install(RuntimeEnvironment.getApplication());
        _reader = SampleIssue.open().get();
        _view = readerView(_reader);
        // An upward swipe from the bottom edge goes to the second page.
        drag(_view, 240, 790, 240, 100);
        SampleIssue.awaitImages();
    }

    @Test
    public void aDragScrollsTheSubLayoutWithItsScrollBar_andItsMainMarkerFollows() {
        // The sub-layout's scrolling page is its first child.
        SubLayoutPagerPage page = (SubLayoutPagerPage) elements(_reader, LESubLayout.class).get(0).getChildAt(0);
        LayoutContainer content = page.getLayoutContainer();
        assertEquals(384, page.getWidth());
        assertEquals(320, page.getHeight());
        assertEquals(1280, content.getContentHeight());
        assertEquals(true, markers(page).get(0).isMain());

        // A 500 px upward drag from inside the vertical frame, ending above the screen's top.
        drag(_view, 240, 460, 240, -40);
        // The page stays; the content has moved by the drag, less the touch slop.
        assertEquals(1, _view.getPager().getSpreadIndex());
        double scrolled = -content.getBounds().origin.y;
        // A range rather than 500, because the touch slop is taken off the drag.
        assertTrue(String.valueOf(scrolled), scrolled > 480 && scrolled <= 500);
        assertEquals(0, content.getBounds().origin.x, 0.5);
        // Only the second marker (448 to 832 of the content) is in view.
        assertEquals(false, markers(page).get(0).isMain());
        assertEquals(true, markers(page).get(1).isMain());
        assertEquals(false, markers(page).get(2).isMain());

        // The vertical thumb is view * view / content = 80 px long, along the right edge.
        Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(drawn));
        int thumb = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            // Two pixels in from the right edge, thumb pixels have red below 200. The range allows
            // for anti-aliased ends.
            if (Color.red(drawn.getPixel(drawn.getWidth() - 2, y)) < 200) {
                thumb++;
            }
        }
        assertTrue(String.valueOf(thumb), thumb >= 78 && thumb <= 80);
    }

    @Test
    public void aHorizontalSubLayoutScrolledToItsEndHasItsLastMarkerAsMain() {
        SubLayoutPagerPage page = (SubLayoutPagerPage) elements(_reader, LESubLayout.class).get(1).getChildAt(0);
        LayoutContainer content = page.getLayoutContainer();

        // A 1300 px leftward drag, far beyond what the gallery can scroll.
        drag(_view, 400, 560, -900, 560);
        // The horizontal drag scrolled the gallery to its end instead of going to another article.
        assertEquals(0, _view.getPager().getArticleIndex());
        // Scrolling stops at the end: 1280 − 384 = 896.
        assertEquals(1280 - 384, -content.getBounds().origin.x, 0);
        List<LEMarker> markers = markers(page);
        assertFalse(markers.get(2).isMain());
        assertTrue(markers.get(3).isMain());
    }

    /**
     * In the document's order, so an index is a marker's place in the sub-layout.
     */
    private static List<LEMarker> markers(SubLayoutPagerPage page) {
        List<LEMarker> markers = new ArrayList<>();
        for (Object element : page.getLayoutContainer().getLayoutElements()) {
            if (element instanceof LEMarker) {
                markers.add((LEMarker) element);
            }
        }
        return markers;
    }
}
