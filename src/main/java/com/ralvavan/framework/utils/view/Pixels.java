package com.ralvavan.framework.utils.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts density-independent pixels with the display's density, kept once by {@link #initCache}.
 */
public class Pixels {

    private static float sDensity = -1;

    public static void initCache(DisplayMetrics metrics) {
        sDensity = metrics.density;
    }

    public static int convertDipsToPixels(float dips) {
        if (sDensity < 0) {
            initCache(Resources.getSystem().getDisplayMetrics());
        }
        // Adding 0.5 rounds to nearest: 3 dips at density 1.5 give 4.5, so 5.
        return (int) (dips * sDensity + 0.5f);
    }
}
