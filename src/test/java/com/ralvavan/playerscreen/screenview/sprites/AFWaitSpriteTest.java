/*
 * Draws AFWaitSprite onto a Canvas that only records its drawBitmap and drawText calls. It checks
 * that nothing is drawn before display and that after display the alpha rises from 64 to nearly
 * opaque over about 375 ms.
 */
package com.ralvavan.playerscreen.screenview.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AFWaitSpriteTest {

    /** What the sprite draws: the background's place and alpha, the message's baseline and alpha. */
    private final List<String> _drawn = new ArrayList<>();

    private final Canvas _canvas = new Canvas() {
        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            _drawn.add(dst + " " + paint.getAlpha());
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            _drawn.add(text + " at " + y + " " + paint.getAlpha());
        }
    };

    @Test
    public void displayedItPulsesFromFaintToOpaque() throws Exception {
        AFWaitSprite sprite = new AFWaitSprite(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888), "Wait");
        // The 100 x 40 bitmap is centred on x and hangs below y, so its destination is (350, 300,
        // 450, 340).
        sprite.setPosition(400, 300);

        // Before display, draw reports false and draws nothing.
        assertFalse(sprite.draw(_canvas));
        assertTrue(_drawn.isEmpty());

        long start = System.currentTimeMillis();
        sprite.display();
        assertTrue(sprite.draw(_canvas));
        // at the start: the lowest alpha, 64 (the easing is slow there)
        assertEquals("RectF(350.0, 300.0, 450.0, 340.0) 64", _drawn.get(0));
        assertEquals("Wait at 329.0 64", _drawn.get(1));

        // Sleeps until 375 ms after a time taken just before display; Math.max keeps the delay
        // from going negative.
        Thread.sleep(Math.max(0, start + 375 - System.currentTimeMillis()));
        _drawn.clear();
        assertTrue(sprite.draw(_canvas));
        // about the end of the fade-in: nearly opaque, whichever side of 375 ms it falls
        int alpha = Integer.parseInt(_drawn.get(0).replaceAll(".* ", ""));
        assertTrue("alpha " + alpha, alpha > 230);
    }
}
