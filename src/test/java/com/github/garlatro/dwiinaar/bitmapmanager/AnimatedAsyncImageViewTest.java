/*
 * Runs AnimatedAsyncImageView in a Robolectric activity on PNG files written to a temporary folder
 * and checks its state after a load. The decoded bitmap must be shown fully opaque with the
 * placeholder hidden, and a temporary detach must bring the placeholder back until the reattach
 * loads the file again. Each load is awaited by polling loaded() while running the main looper.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimatedAsyncImageViewTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void fadesInTheDecodedFile() throws Exception {
        File file = _tmp.newFile("cover.png");
        // A 6 x 4 bitmap filled with blue, so both the decoded size and a pixel colour can be
        // checked.
        Bitmap source = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnimatedAsyncImageView view = new AnimatedAsyncImageView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        view.setImageFile(file);
        // the decode takes long enough for the fade-in path
        SystemClock.sleep(10);
        // Waits up to 10 s of real time: each sleep lets time pass for work off the main looper,
        // each idle runs what was posted to it, and the loop stops as soon as loaded() is true.
        long deadline = System.currentTimeMillis() + 10000;
        while (!view.loaded() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            main.idle();
        }
        // 500 ms more of looper time lets the fade-in run to its end, which the alpha checks below
        // rely on.
        main.idleFor(Duration.ofMillis(500));

        assertTrue(view.loaded());
        Bitmap shown = ((BitmapDrawable) view.dImage.getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
        // (5, 3) is the bottom-right pixel of the 6 x 4 image.
        assertEquals(Color.BLUE, shown.getPixel(5, 3));
        assertEquals(View.VISIBLE, view.dImage.getVisibility());
        assertEquals(1f, view.dImage.getAlpha(), 0f);
        assertEquals(255, view.dImage.getImageAlpha());
        assertEquals(View.GONE, view.dDefault.getVisibility());
    }

    @Test
    public void aDetachShowsThePlaceholderAgain_andTheReattachTheImage() throws Exception {
        File file = _tmp.newFile("back.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnimatedAsyncImageView view = new AnimatedAsyncImageView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        view.setImageFile(file);
        SystemClock.sleep(10);
        awaitLoaded(view);
        // The placeholder ends at alpha 0 after the load, which the detach below must bring back
        // to 1.
        assertEquals(0f, view.dDefault.getAlpha(), 0f);

        // a list recycling its rows detaches them for a while
        view.onStartTemporaryDetach();
        assertFalse(view.loaded());
        assertEquals(View.VISIBLE, view.dDefault.getVisibility());
        assertEquals(1f, view.dDefault.getAlpha(), 0f);
        view.onFinishTemporaryDetach();
        awaitLoaded(view);
        assertTrue(view.loaded());
    }

    /**
     * Same polling as in the first test; it returns without failing at the deadline, so the
     * caller's assertions are what catch a load that never finished.
     */
    private static void awaitLoaded(AnimatedAsyncImageView view) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        while (!view.loaded() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            main.idle();
        }
        main.idleFor(Duration.ofMillis(500));
    }
}
