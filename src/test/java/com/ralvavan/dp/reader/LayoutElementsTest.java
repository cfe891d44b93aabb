package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.SampleIssue.drag;
import static com.ralvavan.dp.reader.SampleIssue.elements;
import static com.ralvavan.dp.reader.SampleIssue.readerView;
import static com.ralvavan.dp.reader.SampleIssue.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.draw.LEColorPicker;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.image.load.WorkerCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The drawing elements, the colour picker and the image pool of the sample issue's pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutElementsTest {

    /**
     * The second article's first page: a brush surface at (24, 112) of 288x256, a colour picker at
     * (336, 112) of 120x256 with four bands of colour, a square to fill at (24, 400) of 216x288
     * and a grey cover to scratch off at (264, 400) of 192x288.
     */
    @Test
    public void brushStampPickedColourFillAndEraser() throws Exception {
        // With mdpi, 1 dp is 1 px, so the coordinates below are pixels. Element-local points
        // subtract the element's origin.
        SampleIssue.install(RuntimeEnvironment.getApplication());
        ReaderActivity reader = SampleIssue.open().get();
        ReaderView view = readerView(reader);
        // A leftward swipe along the bottom edge moves to the second article, index 1, whose first
        // page holds these elements.
        drag(view, 460, 790, 100, 790);
        SampleIssue.awaitImages();
        List<LEDraw> draws = elements(reader, LEDraw.class);
        // Brush, fill and eraser follow in that order on the page.
        LEDraw brush = draws.get(0);
        LEDraw fill = draws.get(1);
        LEDraw eraser = draws.get(2);
        LEColorPicker picker = elements(reader, LEColorPicker.class).get(0);

        // A stroke in black, and no move to another page.
        drag(view, 100, 200, 200, 200);
        assertEquals(1, view.getPager().getArticleIndex());
        // Screen (150, 200) is brush-local (126, 88), on the stroke. Thirty pixels below it stays
        // transparent.
        assertEquals(Color.BLACK, pixel(brush, 150 - 24, 200 - 112));
        assertEquals(0, Color.alpha(pixel(brush, 150 - 24, 230 - 112)));

        // A tap on the picker's second band gives its point and colour; the drawings take the colour.
        final int[] picked = new int[3];
        picker.addOnColorPickedListener(new LEColorPicker.OnColorPickedListener() {
            @Override
            public void onColorPicked(LEColorPicker colorPicker, int x, int y, int color) {
                picked[0] = x;
                picked[1] = y;
                picked[2] = color;
            }
        });
        int[] location = new int[2];
        picker.getLocationOnScreen(location);
        // The bands are 256 / 4 = 64 px tall, so picker-local y 100 falls in the second band, from
        // 64 to 127.
        tap(view, location[0] + 60, location[1] + 100);
        assertEquals(60, picked[0]);
        assertEquals(100, picked[1]);
        assertEquals(Color.rgb(67, 160, 71), picked[2]);
        // A tap on the brush stamps a dot of that colour.
        tap(view, 60, 300);
        assertEquals(picked[2], pixel(brush, 60 - 24, 300 - 112));

        // Inside the square's outline the fill gives the picked colour to the white area, not to
        // what lies outside.
        tap(view, 132, 544);
        assertEquals(picked[2], pixel(fill, 108, 144));
        assertEquals(Color.WHITE, pixel(fill, 5, 5));

        // The eraser clears the grey cover along its stroke only.
        drag(view, 300, 450, 420, 450);
        assertEquals(0, Color.alpha(pixel(eraser, 360 - 264, 50)));
        assertEquals(Color.rgb(160, 160, 160), pixel(eraser, 360 - 264, 150));
    }

    @Test
    public void theNextPageDecodesItsPreviewIntoTheBitmapThatThePreviousPageGaveBack() throws Exception {
        SampleIssue.install(RuntimeEnvironment.getApplication());
        ReaderActivity reader = SampleIssue.open().get();
        ReaderView view = readerView(reader);
        SampleIssue.awaitImages();
        Bitmap first = preview(view);

        // An upward swipe moves to the next page.
        drag(view, 240, 790, 240, 100);
        SampleIssue.awaitImages();
        // The same Bitmap instance is shown again, not a new one.
        assertSame(first, preview(view));
        // Decoded again, with the second page's colour.
        assertEquals(Color.rgb(205, 230, 250), first.getPixel(10, 10));
    }

    @Test
    public void thePoolGivesBackABitmapOfTheSizeClaimed() {
        WorkerCache cache = new WorkerCache(2);
        cache.offer(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        // A 100x200 bitmap is offered and a 200x100 one claimed; the claimed one has the asked
        // size.
        Bitmap claimed = cache.claim(200, 100, Bitmap.Config.ARGB_8888);
        assertEquals(200, claimed.getWidth());
        assertEquals(100, claimed.getHeight());
    }

    private static Bitmap preview(ReaderView view) {
        ImageView preview = (ImageView) view.getPager().getCurrentPage().getLayoutContainer().getChildAt(0);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    private static int pixel(View view, int x, int y) {
        // Draws the whole view into a fresh bitmap, so x and y are view-local.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(x, y);
    }
}
