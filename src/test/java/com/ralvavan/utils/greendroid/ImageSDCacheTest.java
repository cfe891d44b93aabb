/*
 * Puts one bitmap into ImageSDCache, with its disk cache in a temporary folder. containsKey and
 * getBitmap must then find it by its url and return the same size and pixel colour.
 */
package com.ralvavan.utils.greendroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSDCacheTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void storesAndReadsBackABitmap() {
        ImageSDCache cache = new ImageSDCache();
        cache.setDiskCacheEnabled(_tmp.getRoot() + "/images");
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // The url has a path and a query, so the key is not a plain file name.
        String url = "http://localhost/covers/1.png?size=small";

        cache.put(url, bitmap);

        assertTrue(cache.containsKey(url));
        Bitmap read = cache.getBitmap(url);
        assertEquals(3, read.getWidth());
        assertEquals(2, read.getHeight());
        // (2, 1) is the bottom-right pixel of the 3 by 2 bitmap.
        assertEquals(Color.GREEN, read.getPixel(2, 1));
    }
}
