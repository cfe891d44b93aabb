package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.SampleIssue.readerView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.reflow.ReflowPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;

/**
 * The reflow popup over the sample issue's first page (480x640 at y 80 of a 480x800 screen),
 * whose text areas (0.1, 0.45 to 0.9, 0.9 of the page) belong to the article "Welcome". The popup
 * is 275x75: 255x55 and its arrows of 10.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReflowPopupTest {

    private ReaderActivity _reader;
    private ReaderView _view;

    @Before
    public void openFirstPage() throws Exception {
        SampleIssue.install(RuntimeEnvironment.getApplication());
        _reader = SampleIssue.open().get();
        _view = readerView(_reader);
    }

    @Test
    public void aLongPressOnTheTextShowsThePopupAboveIt_andItsButtonGoesToTheReflow() {
        // The screen centre falls in the text area: (400 − 80) / 640 = 0.5 down the page, 240 /
        // 480 = 0.5 across.
        SampleIssue.longPress(_view, 240, 400);
        idleFor(500);
        // The popup is the view most recently added to the reader view.
        FrameLayout popup = (FrameLayout) _view.getChildAt(_view.getChildCount() - 1);
        ViewGroup content = (ViewGroup) popup.getChildAt(0);
        assertEquals("Welcome", ((TextView) content.getChildAt(0)).getText().toString());
        // Above the selection (48, 368, 384x288), centred on it, pointing down at it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popup.getLayoutParams();
        // The selection's centre is 48 + 384 / 2 = 240. 240 − 275 / 2 = 102.5, truncated to 102.
        assertEquals(102, params.leftMargin);
        // The selection's top is 80 + 0.45 × 640 = 368. The 75 px popup sits right on it.
        assertEquals(368 - 75, params.topMargin);
        assertEquals(View.VISIBLE, popup.getChildAt(6).getVisibility());
        assertEquals(View.INVISIBLE, popup.getChildAt(1).getVisibility());

        View button = content.getChildAt(1);
        View spinner = content.getChildAt(2);
        float[] centre = SampleIssue.centre(button);
        // A bare down and up, without the wait that tap adds.
        SampleIssue.down(_view, centre[0], centre[1]);
        SampleIssue.up(_view, centre[0], centre[1]);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // A second later, the article's text over the pages; Back goes back to the pages.
        idleFor(1000);
        WebView reflow = (WebView) _view.getChildAt(_view.getChildCount() - 1);
        assertTrue(shadowOf(reflow).getLastLoadedUrl().endsWith("/reflow/welcome.html"));
        _reader.onBackPressed();
        assertFalse(_view.getChildAt(_view.getChildCount() - 1) instanceof WebView);
        // Back only closes the reflow; the reader stays open.
        assertFalse(_reader.isFinishing());
    }

    @Test
    public void besideATallSelectionNearTheTop_thePopupIsCentredOnThePartOfItInView() {
        // Zoomed twice: the page is 960x1280 at (-240, -240).
        _view.getPager().getCurrentPage().setFactorScale(2);
        SampleIssue.idle();
        LayoutContainer container = _view.getPager().getCurrentPage().getLayoutContainer();
        ReflowPopup popup = new ReflowPopup(_reader, _view);

        // The selection: x 9.6 to 48, y 16 to 912, past the bottom of the screen.
        popup.setPopupXY(container, Collections.singletonList(new Constants.Rect(0.26, 0.2, 0.04, 0.7)));
        popup.movePopup();
        FrameLayout layout = (FrameLayout) _view.getChildAt(_view.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        // To its right, pointing left at it, centred between its top and the bottom of the screen.
        assertEquals(48, params.leftMargin);
        // 16 + (784 − 75) / 2 = 370.5, truncated to 370.
        assertEquals((int) (16 + ((800 - 16) - 75) / 2.), params.topMargin);
        assertEquals(View.VISIBLE, layout.getChildAt(5).getVisibility());
    }

    /**
     * Advances the main looper's clock, so delayed posts of up to that age run.
     */
    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
